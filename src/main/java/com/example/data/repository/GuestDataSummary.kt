/*
 * Holds counts of guest-session records and reports whether any of them is worth keeping.
 */
package com.example.data.repository

data class GuestDataSummary(
    val transactionCount: Int,
    val categoryCount: Int,
    val placeCount: Int,
    val hashtagCount: Int,
    val recurringTransactionCount: Int,
    val hasCustomCategories: Boolean
) {
    /**
     * categoryCount is ignored here, so categories only count when hasCustomCategories is true.
     */
    val hasMeaningfulData: Boolean
        get() = transactionCount > 0 ||
            placeCount > 0 ||
            hashtagCount > 0 ||
            recurringTransactionCount > 0 ||
            hasCustomCategories
}
