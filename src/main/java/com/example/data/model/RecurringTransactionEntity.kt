/*
 * Holds one recurring income or expense entry, with fields for its owner, sync state, the day of
 * month it falls on, whether it is enabled, and its sort position.
 */
package com.example.data.model

import java.util.UUID

/**
 * Each instance built without a uuid gets a new random one, and starts unsynced and enabled.
 */
data class RecurringTransactionEntity(
    val id: Long = 0,
    val userId: String = "local_guest",
    val uuid: String = UUID.randomUUID().toString(),
    val isSynced: Boolean = false,
    val item: String,
    val place: String,
    val category: String,
    val amount: Double,
    val isIncome: Boolean = false,
    val hashtag: String = "#Fix Expense",
    val dayOfMonth: Int = 5,
    val isEnabled: Boolean = true,
    val lastExecutedMonthYear: String = "",
    val orderIndex: Int = 0
) {
    /**
     * Recomputed from hashtag on every read, so it is never stored.
     */
    val tagsList: List<String>
        get() = parseHashtags(hashtag)
}
