package com.example.data.repository

import android.util.Log
import com.example.data.dao.RecurringTransactionDao
import com.example.data.model.RecurringTransactionEntity
import com.example.data.remote.SupabaseApiService
import com.example.data.remote.SupabaseRecurringTransactionDto
import kotlinx.coroutines.flow.first

class MetadataSyncService(
    private val recurringTransactionDao: RecurringTransactionDao,
    private val api: SupabaseApiService
) {
    // Uploads unsynced local rows, reconciles them with the remote copy and writes
    // the merged result back for the user.
    private suspend fun syncRecurringTransactions(userId: String) {
        val unsynced = recurringTransactionDao.getUnsyncedByUser(userId)
        val uploadedUuids = mutableSetOf<String>()

        // Tombstones are read before deletions are sent, so rows deleted in this run are still
        // filtered out of the remote list below.
        val tombstones = getDeletions(MetadataTable.RECURRING_TRANSACTIONS, userId)
        processDeletions(MetadataTable.RECURRING_TRANSACTIONS, userId, api::deleteRecurringTransaction)

        unsynced.forEach { item ->
            try {
                api.upsertRecurringTransaction(toDto(item, userId))
                recurringTransactionDao.markSynced(item.id, userId)
                uploadedUuids.add(item.uuid)
            } catch (e: Exception) {
                // Errors that allow the table to continue are only logged, and the row stays
                // unsynced for the next run. Any other error propagates and skips the final
                // replace.
                rethrowIfTableCannotContinue(e)
                Log.w("MetadataSyncService", "Failed to upload recurring transaction ${item.uuid}: ${e.message}")
            }
        }

        val localRecordsForCollisionCheck = recurringTransactionDao.getRecurringByUser(userId).first()
        val localByUuid = localRecordsForCollisionCheck.associateBy { it.uuid }
        // Collision-detection helper: looks up a local record by its UUID (normal
        // sync case) or, as a fallback, by case-insensitive item name. Used when a
        // remote Dto has a different UUID than the local record.
        val localByItemName = localRecordsForCollisionCheck.associateBy { it.item.trim().lowercase() }
        // Populate localWinsByUuid for ALL unsynced items, not just those whose upsert
        // was confirmed. This preserves any field edits the user made while offline
        // even when the upsert failed. isSynced reflects whether the upload succeeded.
        val localWinsByUuid = unsynced.associate { it.uuid to it.copy(isSynced = uploadedUuids.contains(it.uuid)) }

        val remoteDtoList = api.getRecurringTransactions()

        val remoteUuids = remoteDtoList.map { it.id }.toSet()
        clearConfirmedDeletions(MetadataTable.RECURRING_TRANSACTIONS, userId, tombstones, remoteUuids)

        val remoteFiltered = remoteDtoList.filter { it.id !in tombstones }

        val remoteNames = remoteFiltered.map { it.item.trim().lowercase() }.toSet()

        val remoteEntities = remoteFiltered.map { dto ->
            val normalizedName = dto.item.trim().lowercase()
            // A matching unsynced local edit wins outright. Otherwise the remote row reuses the
            // local id found by uuid, then by name, or 0L when nothing matches.
            val existing = localWinsByUuid[dto.id] ?: localByUuid[dto.id] ?: localByItemName[normalizedName]
            localWinsByUuid[dto.id] ?: RecurringTransactionEntity(
                existing?.id ?: 0L,
                userId,
                dto.id,
                true,
                dto.item,
                dto.place,
                dto.category,
                dto.amount,
                dto.isIncome,
                dto.hashtag,
                dto.dayOfMonth,
                dto.isEnabled,
                dto.lastExecutedMonthYear,
                dto.orderIndex,
            )
        }

        // Names match after trimming and lowercasing, so local "Rent " collides with remote
        // "rent", and only the remote row is kept.
        val localOnly = localRecordsForCollisionCheck.filter { item ->
            item.uuid !in remoteUuids &&
            item.uuid !in tombstones &&
            item.item.trim().lowercase() !in remoteNames
        }

        // Local-only rows are flagged unsynced so the next run uploads them.
        val localOnlyFiltered = localOnly.map { localWinsByUuid[it.uuid] ?: it.copy(isSynced = false) }
        val mergedList = remoteEntities + localOnlyFiltered

        recurringTransactionDao.replaceForUser(userId, mergedList)
    }

}
