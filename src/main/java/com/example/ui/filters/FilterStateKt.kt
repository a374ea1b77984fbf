package com.example.ui.filters

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

fun parseDate(value: String): GregorianCalendar? {
    // Requires exactly yyyy/MM/dd in digits; anything else, including blank, gives null.
    if (!Regex("[0-9]{4}/[0-9]{2}/[0-9]{2}").matches(value)) return null
    return try {
        // UTC has no daylight-saving gaps, so midnight always exists for strict validation.
        GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US).also {
            it.isLenient = false
            it.clear()
            it.set(value.substring(0,4).toInt(), value.substring(5,7).toInt()-1, value.substring(8,10).toInt())
            // Forces validation of the fields; throws for impossible dates.
            it.timeInMillis
        }
    } catch (e: IllegalArgumentException) { null }
}

fun formatDate(date: Calendar): String = String.format(Locale.US, "%04d/%02d/%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH)+1, date.get(Calendar.DAY_OF_MONTH))

fun todayDate(): String = formatDate(GregorianCalendar())
