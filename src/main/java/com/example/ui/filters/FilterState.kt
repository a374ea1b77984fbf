/*
 * Holds the filter choices for a list screen as an immutable value and turns them into a date
 * range, a short label and a count of filters changed from the defaults. Dates travel as
 * zero-padded "yyyy/MM/dd" strings. parseDate turns them into strict UTC calendars for the
 * arithmetic, and formatDate turns the result back into strings. dateRange is the only method that
 * needs a reference day, which callers can get from todayDate.
 */
package com.example.ui.filters

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

data class FilterState(
    val timePreset: TimePreset = TimePreset.THIS_MONTH,
    val customStart: String = "",
    val customEnd: String = "",
    val selectedYear: Int = 0,
    val selectedMonth: Int = 0,
    val type: FlowType = FlowType.ALL,
    val place: String? = null,
    val tag: String? = null,
    val category: String? = null,
    val excludeFixed: Boolean = false,
    val deductDiscount: Boolean = true,
    val includeAdvance: Boolean = true
) {
    /**
     * Returns null for ALL or for an invalid custom range. Plain string comparison orders dates
     * correctly only because they are zero-padded year-first. Any other preset throws if today
     * fails to parse. Example: today 2024/03/15 with LAST_3_MONTHS gives a start of 2024/01/01 and
     * an end of 2024/04/01 minus a day, 2024/03/31.
     */
    fun dateRange(today: String): Pair<String, String>? {
        if (timePreset == TimePreset.ALL) return null
        if (timePreset == TimePreset.CUSTOM) {
            val valid = parseDate(customStart) != null && parseDate(customEnd) != null && customStart <= customEnd
            return if (valid) customStart to customEnd else null
        }
        // Every preset starts from the first day of today's month, so the later month and year
        // steps never land on a day that month lacks.
        val start = requireNotNull(parseDate(today)) { "Invalid today: $today" }
        start.set(Calendar.DAY_OF_MONTH, 1)
        when (timePreset) {
            TimePreset.THIS_MONTH -> Unit
            TimePreset.LAST_MONTH -> start.add(Calendar.MONTH, -1)
            TimePreset.LAST_3_MONTHS -> start.add(Calendar.MONTH, -2)
            TimePreset.THIS_YEAR -> start.set(Calendar.MONTH, Calendar.JANUARY)
            TimePreset.LAST_YEAR -> {
                start.add(Calendar.YEAR, -1)
                start.set(Calendar.MONTH, Calendar.JANUARY)
            }
            // A zero year or month keeps today's value. For example, today 2024/05/20 with year
            // 2023 and month 2 gives 2023/02/01 to 2023/02/28.
            TimePreset.MONTH -> {
                require(selectedYear >= 0 && selectedMonth in 0..12)
                if (selectedYear != 0) start.set(Calendar.YEAR, selectedYear)
                if (selectedMonth != 0) start.set(Calendar.MONTH, selectedMonth - 1)
            }
            TimePreset.ALL, TimePreset.CUSTOM -> Unit
        }
        val end = start.clone() as GregorianCalendar
        when (timePreset) {
            TimePreset.LAST_3_MONTHS -> end.add(Calendar.MONTH, 3)
            TimePreset.THIS_YEAR, TimePreset.LAST_YEAR -> end.add(Calendar.YEAR, 1)
            else -> end.add(Calendar.MONTH, 1)
        }
        // The end is one period past the start, minus one day, which makes it the last day of the
        // range.
        end.add(Calendar.DAY_OF_MONTH, -1)
        return formatDate(start) to formatDate(end)
    }

    /**
     * A zero year or month is replaced by the same fixed text that THIS_YEAR or THIS_MONTH use, so
     * year 2023 with month 0 joins the year text to the month fallback.
     */
    fun label(): String {
        val yearText = if (selectedYear != 0) "${selectedYear}年" else "今年"
        val monthText = if (selectedMonth != 0) "${selectedMonth}月" else "本月"
        return when (timePreset) {
            TimePreset.THIS_MONTH -> "本月"
            TimePreset.LAST_MONTH -> "上月"
            TimePreset.LAST_3_MONTHS -> "近三個月"
            TimePreset.THIS_YEAR -> "今年"
            TimePreset.LAST_YEAR -> "去年"
            TimePreset.ALL -> "全部時間"
            TimePreset.MONTH -> if (selectedYear == 0 && selectedMonth == 0) "本月" else yearText + monthText
            TimePreset.CUSTOM -> if (customStart.isBlank() || customEnd.isBlank()) {
                "自訂區間"
            } else {
                "$customStart ~ $customEnd"
            }
        }
    }

    /**
     * All five time fields count as one group, so the result runs from 0 to 8.
     */
    fun activeCount(): Int {
        val defaults = FilterState()
        return listOf(
            timePreset != defaults.timePreset || customStart != defaults.customStart || customEnd != defaults.customEnd || selectedYear != defaults.selectedYear || selectedMonth != defaults.selectedMonth,
            type != defaults.type,
            place != defaults.place,
            tag != defaults.tag,
            category != defaults.category,
            excludeFixed != defaults.excludeFixed,
            deductDiscount != defaults.deductDiscount,
            includeAdvance != defaults.includeAdvance
        ).count { it }
    }
}

/**
 * Accepts only exactly four, two and two digits separated by slashes. The calendar is strict, so
 * "2023/02/30" passes the pattern but returns null.
 */
fun parseDate(value: String): GregorianCalendar? {
    if (!Regex("[0-9]{4}/[0-9]{2}/[0-9]{2}").matches(value)) return null
    return try {
        GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US).also {
            it.isLenient = false
            it.clear()
            // The month in the text is 1-based, while Calendar months are 0-based.
            it.set(value.substring(0,4).toInt(), value.substring(5,7).toInt()-1, value.substring(8,10).toInt())
            // Forces validation of the fields; throws for impossible dates.
            it.timeInMillis
        }
    } catch (e: IllegalArgumentException) { null }
}

/**
 * Adds one to convert the 0-based Calendar month back to the 1-based text form.
 */
fun formatDate(date: Calendar): String = String.format(Locale.US, "%04d/%02d/%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH)+1, date.get(Calendar.DAY_OF_MONTH))

/**
 * Uses the device's default time zone, unlike parseDate, which uses UTC.
 */
fun todayDate(): String = formatDate(GregorianCalendar())
