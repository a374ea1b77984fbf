package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.example.data.dao.CategoryDao
import com.example.data.dao.HashtagDao
import com.example.data.dao.PlaceDao
import com.example.data.dao.RecurringTransactionDao
import com.example.data.remote.SupabaseApiService
import com.example.data.remote.SupabasePlaceDto

class MetadataSyncService(
    context: Context?,
    private val api: SupabaseApiService,
    private val categoryDao: CategoryDao,
    private val placeDao: PlaceDao,
    private val hashtagDao: HashtagDao,
    private val recurringTransactionDao: RecurringTransactionDao,
) {
    /**
     * Null when no context is given, which makes every record, exclude and allow call a no-op.
     */
    private val preferences: SharedPreferences? =
        context?.getSharedPreferences("cocobu_sync_prefs", Context.MODE_PRIVATE)

    fun recordDeletion(table: MetadataTable, userId: String, uuid: String, name: String? = null) {
        if (uuid.isBlank()) return
        val key = deletionKey(table, userId)
        // The set from getStringSet must not be modified in place, so a copy is edited and written
        // back.
        val values = preferences?.getStringSet(key, emptySet())?.toMutableSet() ?: mutableSetOf()
        values += uuid
        preferences?.edit()?.putStringSet(key, values)?.apply()
        if (table == MetadataTable.HASHTAGS && name != null) {
            val namesKey = "deleted_hashtag_names_$userId"
            val names = (preferences?.getStringSet(namesKey, emptySet()) ?: emptySet()).toMutableSet()
            names += normalizedTag(name)
            preferences?.edit()?.putStringSet(namesKey, names)?.apply()
        }
    }

    fun excludePlaceName(userId: String, name: String) {
        val names = excludedPlaceNames(userId).toMutableSet()
        names += normalizePlaceName(name)
        preferences?.edit()?.putStringSet("deleted_place_names_$userId", names)?.apply()
    }

    fun allowPlaceName(userId: String, name: String) {
        val names = excludedPlaceNames(userId).toMutableSet()
        names -= normalizePlaceName(name)
        preferences?.edit()?.putStringSet("deleted_place_names_$userId", names)?.apply()
    }

    private fun excludedPlaceNames(userId: String): Set<String> {
        return preferences?.getStringSet("deleted_place_names_$userId", emptySet()) ?: emptySet()
    }

    /**
     * "  Café " becomes "café".
     */
    private fun normalizePlaceName(name: String): String = name.trim().lowercase()

    // Pages through all places; paging advances by the unfiltered page size.
    private suspend fun fetchPlaces(userId: String): List<SupabasePlaceDto> = buildList {
        var offset = 0
        while (true) {
            val page = api.getPlaces(order = "id.asc", offset = offset, limit = 1000)
            addAll(page.filter { it.userId == userId })
            // Offset advances by the raw page size, so rows dropped by the user filter still move
            // the cursor and none are skipped or fetched twice.
            offset += page.size
            // A short page ends paging; a final page of exactly 1000 costs one extra empty
            // request.
            if (page.size != 1000) break
        }
    }

    suspend fun sync(userId: String, includeLegacyPlaces: Boolean = true): Set<MetadataTable> {
        // The guest account never syncs and reports no failures.
        if (userId == LOCAL_GUEST_ID) return emptySet()
        val failed = mutableSetOf<MetadataTable>()
        MetadataTable.entries.forEach { table ->
            if (table == MetadataTable.PLACES && !includeLegacyPlaces) return@forEach
            try {
                when (table) {
                    MetadataTable.CATEGORIES -> syncCategories(userId)
                    MetadataTable.PLACES -> syncPlaces(userId)
                    MetadataTable.HASHTAGS -> syncHashtags(userId)
                    MetadataTable.RECURRING_TRANSACTIONS -> syncRecurringTransactions(userId)
                }
            } catch (error: Exception) {
                // One table failing does not stop the rest; a skipped PLACES table is never
                // reported as failed.
                failed += table
                Log.w(TAG, "Failed to sync ${table.preferenceKey}: ${error.message}", error)
            }
        }
        return failed
    }

    private companion object {
        private const val TAG = "MetadataSyncService"
        const val LOCAL_GUEST_ID = "local_guest"
    }
}
