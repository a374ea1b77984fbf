/*
 * Removes a hashtag for the current user. It deletes the row from the hashtag table, then strips
 * the tag from each recurring and regular transaction that carries it, setting isSynced false on
 * every row it edits. A deletion record goes to the metadata sync service only when the tag row
 * existed and the user is not "local_guest". Edited regular transactions are then pushed to the
 * cloud on the IO dispatcher, where a failure is logged and leaves the local changes in place.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.model.TransactionEntity
import com.example.data.remote.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class DeleteHashtagBlock(
    private val tag: String,
    private val repository: FinanceRepository
) {
    suspend operator fun invoke() {
        val currentUserId = AuthManager.getCurrentUserId()
        // Normalizes the tag so "food" and "#food" both become "#food".
        val hashTagWithPrefix = if (tag.startsWith("#")) tag else "#$tag"
        
        // 1. Delete from hashtags master table
        val existingTag = repository.hashtagDao.getByNameForUser(hashTagWithPrefix, currentUserId)
        
        // Delete through the user-scoped DAO method
        repository.hashtagDao.deleteByName(currentUserId, hashTagWithPrefix)
        
        // The row was fetched before deleteByName so its uuid is still available here; when no row
        // existed, nothing is recorded.
        existingTag?.let {
            if (currentUserId != "local_guest") {
                repository.metadataSyncService.recordDeletion(MetadataTable.HASHTAGS, currentUserId, it.uuid, hashTagWithPrefix)
            }
        }
        
        // 2. Scrub hashtag from all matching recurring transactions
        val recList = repository.recurringTransactionDao.getRecurringByUser(currentUserId).first()
        for (rec in recList) {
            val tags = rec.tagsList
            // Matching ignores case, so deleting "#food" also strips "#Food".
            if (tags.any { it.equals(hashTagWithPrefix, ignoreCase = true) }) {
                val newTags = tags.filter { !it.equals(hashTagWithPrefix, ignoreCase = true) }
                // For example, tags ["#a", "#food"] become "#a"; recurring rows are rejoined with
                // spaces.
                val updatedRec = rec.copy(isSynced = false, hashtag = newTags.joinToString(" "))
                repository.recurringTransactionDao.update(updatedRec)
            }
        }
        
        // 3. Scrub hashtag from all matching regular transactions
        val allTxs = repository.transactionDao.getTransactionsListByUser(currentUserId)
        val updatedTxList = mutableListOf<TransactionEntity>()
        for (tx in allTxs) {
            val tags = tx.tagsList
            if (tags.any { it.equals(hashTagWithPrefix, ignoreCase = true) }) {
                val newTags = tags.filter { !it.equals(hashTagWithPrefix, ignoreCase = true) }
                // Regular transactions are rejoined with a comma and space, and are collected for
                // the cloud step.
                val updatedTx = tx.copy(isSynced = false, hashtag = newTags.joinToString(", "))
                repository.transactionDao.update(updatedTx)
                updatedTxList.add(updatedTx)
            }
        }
        
        // 4. Sync cloud updates
        if (currentUserId != "local_guest" && updatedTxList.isNotEmpty()) {
            withContext(Dispatchers.IO) {
                try {
                    repository.syncTagDeletions(updatedTxList, currentUserId)
                } catch (e: Exception) {
                    Log.e("FinanceRepository", "Error syncing updated transactions after hashtag delete: ${e.message}")
                }
            }
        }
    }
}
