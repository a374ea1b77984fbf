/*
 * Holds one tag with its count and total expense amount.
 */
package com.example.ui

data class HashtagStat(val tag: String, val count: Int, val totalExpense: Double)
