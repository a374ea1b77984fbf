package com.example.data.repository

import android.content.SharedPreferences
import android.util.Log
import com.example.data.model.CategoryEntity
import com.example.data.model.HashtagEntity
import com.example.data.model.PlaceEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.remote.SupabaseCategoryDto
import com.example.data.remote.SupabaseHashtagDto
import com.example.data.remote.SupabasePlaceDto
import com.example.data.remote.SupabaseRecurringTransactionDto
import retrofit2.HttpException

class MetadataSyncService(
    private val preferences: SharedPreferences? = null
) {

    private suspend fun processDeletions(
        table: MetadataTable,
        userId: String,
        deleteRemote: suspend (String) -> Unit
    ) {
        // Iterates a snapshot; tombstones are never removed here, so a failed delete stays stored
        // and is retried on a later pass.
        getDeletions(table, userId).toList().forEach { uuid ->
            try {
                // "eq." is the PostgREST equality filter for the uuid column
                deleteRemote("eq.$uuid")
            } catch (e: Exception) {
                // Checked before logging, so 401, 403 and 404 escape the loop and the remaining
                // uuids of this table are not attempted.
                rethrowIfTableCannotContinue(e)
                Log.w(TAG, "Failed to delete ${table.preferenceKey} tombstone $uuid: ${e.message}")
            }
        }
    }

    // Auth failures and a missing table abort the whole table instead of being skipped per row.
    private fun rethrowIfTableCannotContinue(e: Exception) {
        if (e is HttpException && e.code() in setOf(401, 403, 404)) {
            throw e
        }
    }

    private fun clearConfirmedDeletions(
        table: MetadataTable,
        userId: String,
        tombstones: Set<String>,
        remoteUuids: Set<String>
    ) {
        // A tombstone is dropped only once its uuid is absent from the remote set; one still
        // present remotely is kept.
        tombstones
            .filter { it !in remoteUuids }
            .forEach { uuid ->
                removeDeletion(table, userId, uuid)
            }
    }

    private fun getDeletions(table: MetadataTable, userId: String): MutableSet<String> =
        preferences?.getStringSet(deletionKey(table, userId), emptySet())?.toMutableSet() ?: mutableSetOf()

    private fun removeDeletion(table: MetadataTable, userId: String, uuid: String) {
        val key = deletionKey(table, userId)
        val current = getDeletions(table, userId)
        current.remove(uuid)
        preferences?.edit()?.putStringSet(key, current)?.apply()
    }

    /**
     * Scoped per table and user, e.g. key "tags" and user "u1" give "deleted_tags_uuids_u1".
     */
    private fun deletionKey(table: MetadataTable, userId: String) =
        "deleted_${table.preferenceKey}_uuids_$userId"

    /**
     * The caller's userId is stamped on every uploaded row.
     */
    private fun CategoryEntity.toDto(userId: String) = SupabaseCategoryDto(
        uuid = uuid,
        userId = userId,
        name = name,
        iconKey = iconKey,
        colorHex = colorHex,
        isIncome = isIncome,
        orderIndex = orderIndex
    )

    private fun PlaceEntity.toDto(userId: String) = SupabasePlaceDto(
        uuid = uuid,
        userId = userId,
        name = name,
        isPinned = isPinned,
        orderIndex = orderIndex
    )

    private fun HashtagEntity.toDto(userId: String) = SupabaseHashtagDto(
        uuid = uuid,
        userId = userId,
        name = name,
        isPinned = isPinned
    )

    private fun RecurringTransactionEntity.toDto(userId: String) = SupabaseRecurringTransactionDto(
        uuid = uuid,
        userId = userId,
        item = item,
        place = place,
        category = category,
        amount = amount,
        isIncome = isIncome,
        hashtag = hashtag,
        dayOfMonth = dayOfMonth,
        isEnabled = isEnabled,
        lastExecutedMonthYear = lastExecutedMonthYear,
        orderIndex = orderIndex
    )

    private companion object {
        private const val TAG = "MetadataSyncService"
    }
}
