/*
 * Rounds a Double to whole dollars, groups the digits US-style and puts any minus sign before the
 * dollar sign.
 */
package com.example.ui.components

import java.util.Locale
import kotlin.math.roundToLong

/** Whole-dollar amount with thousands separators, e.g. 1250.4 → "$1,250" and -300.0 → "-$300". */
fun formatCurrency(amount: Double): String {
    val rounded = amount.roundToLong()
    val digits = String.format(Locale.US, "%,d", kotlin.math.abs(rounded))
    return if (rounded < 0) "-$$digits" else "$$digits"
}
