/*
 * Groups a nullable start and end date into one Pair.
 */
package com.example.ui

internal val dateRangeParts: suspend (String?, String?) -> Pair<String?, String?> = { start, end -> Pair(start, end) }
