/*
 * Enumerates the analytics time-range presets, each paired with the label shown for it.
 */
package com.example.ui.screens.ledger

enum class AnalyticsTimePreset(val label: String) {
    THIS_MONTH("本月"),
    LAST_MONTH("上月"),
    LAST_3_MONTHS("近3個月"),
    YEAR_TO_DATE("今年"),
    LAST_YEAR("去年"),
    CUSTOM("自訂區間")
}
