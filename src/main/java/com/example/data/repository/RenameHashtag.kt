/*
 * Renames one hashtag for the signed-in user and carries the change through stored data. It
 * deletes the old hashtag record and adds the new one unless that name already exists, ignoring
 * case. It then rewrites the tag string of every recurring rule and transaction that used the old
 * tag. Changed transactions are sent to remote sync afterwards, except for the local guest.
 */
package com.example.data.repository

import com.example.data.model.TransactionEntity
import com.example.data.remote.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class RenameHashtag(
    private val repository: FinanceRepository,
    private val oldTag: String,
    private val newTag: String
) {
    suspend fun run() {
        val currentUserId = AuthManager.getCurrentUserId()
        // Both names get a leading "#" if missing, so "food" and "#food" match the same stored
        // tag.
        val oldNorm = if (oldTag.startsWith("#")) oldTag else "#$oldTag"
        val newNorm = if (newTag.startsWith("#")) newTag else "#$newTag"

        // The old record is read before it is deleted so its uuid and orderIndex are still
        // available below.
        val oldHashtag = repository.hashtagDao.getByNameForUser(oldNorm, currentUserId)
        repository.hashtagDao.deleteByName(currentUserId, oldNorm)

        if (oldHashtag != null && currentUserId != "local_guest") {
            repository.metadataSyncService.recordDeletion(
                MetadataTable.HASHTAGS, currentUserId, oldHashtag.uuid, oldNorm
            )
        }

        val currentHashtags = repository.hashtagDao.getHashtagsByUser(currentUserId).first()
        // The new record takes the old tag's orderIndex, or 0 if the old tag had no record.
        if (currentHashtags.none { it.name.equals(newNorm, ignoreCase = true) }) {
            repository.hashtagDao.insert(
                com.example.data.model.HashtagEntity(userId = currentUserId, name = newNorm, orderIndex = oldHashtag?.orderIndex ?: 0)
            )
        }

        val recurringTxs = repository.recurringTransactionDao.getRecurringByUser(currentUserId).first()
        for (tx in recurringTxs) {
            val tags = tx.tagsList
            if (tags.any { it.equals(oldNorm, ignoreCase = true) }) {
                val newTags = tags.map { if (it.equals(oldNorm, ignoreCase = true)) newNorm else it }
                // Removes case-insensitive duplicates, keeping the first one. Renaming "#old" to
                // "#new" in "#old, #New" gives "#new".
                val updatedTagsStr = newTags.distinctBy { it.lowercase() }.joinToString(", ")
                // The changed rule is marked as not yet synced
                repository.recurringTransactionDao.update(tx.copy(isSynced = false, hashtag = updatedTagsStr))
            }
        }

        val txs = repository.transactionDao.getTransactionsListByUser(currentUserId)
        val txsToSync = mutableListOf<TransactionEntity>()
        for (tx in txs) {
            val tags = tx.tagsList
            if (tags.any { it.equals(oldNorm, ignoreCase = true) }) {
                val newTags = tags.map { if (it.equals(oldNorm, ignoreCase = true)) newNorm else it }
                val updatedTagsStr = newTags.distinctBy { it.lowercase() }.joinToString(", ")
                val updatedTx = tx.copy(isSynced = false, hashtag = updatedTagsStr)
                repository.transactionDao.update(updatedTx)
                txsToSync.add(updatedTx)
            }
        }

        // Guest users and runs with no changed transactions skip the remote call.
        if (currentUserId != "local_guest" && txsToSync.isNotEmpty()) {
            withContext(Dispatchers.IO) {
                repository.syncRenamedHashtag(txsToSync, currentUserId)
            }
        }
    }
}
