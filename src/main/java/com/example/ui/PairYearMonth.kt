/*
 * Groups a nullable year and month into one Pair, unchanged.
 */
package com.example.ui

internal val yearMonth: suspend (Int?, Int?) -> Pair<Int?, Int?> = { year, month -> Pair(year, month) }
