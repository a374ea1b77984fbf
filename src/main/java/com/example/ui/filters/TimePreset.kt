/*
 * Date-range presets a filter picks; MONTH uses the selected year and month.
 */
package com.example.ui.filters

enum class TimePreset { THIS_MONTH, LAST_MONTH, LAST_3_MONTHS, THIS_YEAR, LAST_YEAR, MONTH, CUSTOM, ALL }
