/*
 * Lists three appearance modes, each carrying a display title and subtitle string.
 */
package com.example.ui.theme

enum class AppThemeMode(val title: String, val subtitle: String) {
    DARK("深色模式", "經典暗黑沉浸風格"),
    LIGHT("淺色模式", "清爽明亮極簡風格"),
    SYSTEM("跟隨系統", "隨手機系統外觀切換")
}
