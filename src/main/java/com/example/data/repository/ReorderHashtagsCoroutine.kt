package com.example.data.repository

import com.example.data.model.HashtagEntity
import com.example.data.remote.AuthManager

internal class ReorderHashtagsCoroutine(
    private val tagsInNewOrder: List<String>,
    private val repository: FinanceRepository,
) {
    suspend operator fun invoke() {
        // Resolve each tag to a (possibly just-created) row, preserving the requested order so the new
        // sequence of orderIndexes matches the user's arrangement exactly.
        val uid = AuthManager.getCurrentUserId()

        val rows = tagsInNewOrder.map { ensureSaved(uid, it) }
        // Reuse the rows' existing orderIndex values as slots, so rows holding 5, 2, 9 receive 2,
        // 5, 9 in the requested order.
        val slots = rows.map { it.orderIndex }.sorted()
        for ((i, row) in rows.withIndex()) {
            // Only moved rows are written, and they are flagged unsynced.
            if (row.orderIndex != slots[i]) repository.hashtagDao.update(row.copy(isSynced = false, orderIndex = slots[i]))
        }
    }

    private suspend fun ensureSaved(uid: String, tag: String): HashtagEntity = repository.hashtagDao.getByNameForUser(tag, uid)
        ?: repository.hashtagDao.insert(HashtagEntity(userId = uid, name = tag)).let {
            repository.hashtagDao.getByNameForUser(tag, uid)!!
        }
}
