/*
 * Rebuilds the current user's stored transactions from the supplied merged list while keeping
 * current local state. invoke re-reads unsynced rows, rows created during the fetch and
 * tombstones, then drops tombstoned and duplicate UUIDs before deleting and reinserting every row
 * for the user.
 */
package com.example.data.repository

import com.example.data.model.TransactionEntity

internal class TransactionReplacement(
    private val repository: FinanceRepository,
    private val currentUid: String,
    private val mergedEntities: List<TransactionEntity>,
    private val localOnlyUnsynced: List<TransactionEntity>,
    private val uuidsBeforeFetch: Set<String>,
    private val remoteUuids: Set<String>,
) {
    suspend operator fun invoke() {
        val safeTombstones = repository.getDeletedUuids(currentUid)
        val userUnsynced = repository.transactionDao.getUnsyncedTransactions(currentUid)
        val userUnsyncedMap = userUnsynced.associateByTo(mutableMapOf()) { it.uuid }
        val transactionsInDbIncludingConcurrentCreations = repository.transactionDao.getTransactionsListByUser(currentUid)
        // A row counts as created during the fetch only if its UUID was absent both before the
        // fetch and from the remote set.
        val newlyCreatedTransactions = transactionsInDbIncludingConcurrentCreations.filter {
            it.uuid !in uuidsBeforeFetch && it.uuid !in remoteUuids
        }
        // Unsynced local rows replace merged rows sharing their UUID; earlier entries here win the
        // deduplication below.
        val finalMerged = mergedEntities.map { userUnsyncedMap[it.uuid] ?: it } +
            userUnsyncedMap.values.filter { it.uuid !in remoteUuids } + newlyCreatedTransactions +
            (localOnlyUnsynced.filter { it.uuid !in userUnsyncedMap })
        val guardedMerged = if (safeTombstones.isEmpty()) finalMerged else finalMerged.filter { it.uuid !in safeTombstones }
        val seenUuids = mutableSetOf<String>()
        // Set.add returns false for a repeated UUID, so only its first occurrence survives.
        val uniquelyMerged = guardedMerged.filter {
            seenUuids.add(it.uuid)
        }
        repository.transactionDao.deleteByUser(currentUid)
        repository.transactionDao.insertAll(uniquelyMerged)
        val storedCount = repository.transactionDao.getCountByUser(currentUid)
        val expectedCount = uniquelyMerged.size
        // This check runs after the delete and insert have already happened.
        if (storedCount != expectedCount) {
            throw IllegalStateException("Transaction replacement count mismatch for $currentUid")
        }
    }
}
