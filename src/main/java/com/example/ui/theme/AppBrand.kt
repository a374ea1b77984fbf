/*
 * Names the four brand palettes; declaration order fixes each constant's ordinal.
 */
package com.example.ui.theme

enum class AppBrand {
    EMERALD,
    FOREST,
    OBSIDIAN,
    SHIBA
}
