/*
 * Keeps four per-user metadata tables (categories, places, hashtags, recurring transactions) in
 * step between local DAOs and a remote REST API. Pending deletions are stored as uuid tombstones
 * in SharedPreferences. Each table step follows the same order: send stored tombstones as remote
 * deletes, upload the rows the DAO reports unsynced, and read local and remote again. It then
 * drops tombstones the remote no longer returns and replaces the user's local rows with a merge
 * matched first by uuid and then by trimmed lowercase name. Pending local rows win over remote
 * rows, and remote rows win over other local rows of the same name. Places and hashtags also keep
 * lists of names in the same preferences, so a remote row carrying such a name is tombstoned again
 * on each sync.
 */
package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.example.data.dao.CategoryDao
import com.example.data.dao.HashtagDao
import com.example.data.dao.PlaceDao
import com.example.data.dao.RecurringTransactionDao
import com.example.data.model.CategoryEntity
import com.example.data.model.HashtagEntity
import com.example.data.model.PlaceEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.remote.SupabaseApiService
import com.example.data.remote.SupabaseCategoryDto
import com.example.data.remote.SupabaseHashtagDto
import com.example.data.remote.SupabasePlaceDto
import com.example.data.remote.SupabaseRecurringTransactionDto
import java.util.Locale
import kotlinx.coroutines.flow.first
import retrofit2.HttpException

/**
 * When context is null, preferences is null. Every tombstone and name-list read is then empty and
 * every write is skipped, so no remote delete is ever sent.
 */
class MetadataSyncService(
    context: Context?,
    private val apiProvider: () -> SupabaseApiService,
    private val categoryDao: CategoryDao,
    private val placeDao: PlaceDao,
    private val hashtagDao: HashtagDao,
    private val recurringTransactionDao: RecurringTransactionDao,
) {
    // Asked on each use, so a client rebuilt for another address is picked up.
    private val api: SupabaseApiService get() = apiProvider()

    /**
     * One preferences file holds the keys of every user and table; the user id is part of each
     * key, so accounts never share tombstones or name lists.
     */
    private val preferences: SharedPreferences? =
        context?.getSharedPreferences("cocobu_sync_prefs", Context.MODE_PRIVATE)

    /**
     * Adds the uuid to the table's tombstone set for the user, and the next sync of that table
     * sends it as a remote delete. A blank uuid is ignored. The set from getStringSet is copied
     * before editing, since Android does not allow changing the returned instance. For hashtags
     * with a name, the normalized name is stored too, so remote rows with that name under any
     * other uuid are tombstoned on the next hashtag sync.
     */
    fun recordDeletion(table: MetadataTable, userId: String, uuid: String, name: String? = null) {
        if (uuid.isBlank()) return
        val key = deletionKey(table, userId)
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

    /**
     * Names are trimmed and lowercased, so " Park " and "park" are the same entry. The next place
     * sync tombstones every remote place with that name and drops matching local rows from the
     * merge.
     */
    fun excludePlaceName(userId: String, name: String) {
        val names = excludedPlaceNames(userId).toMutableSet()
        names += normalizePlaceName(name)
        preferences?.edit()?.putStringSet("deleted_place_names_$userId", names)?.apply()
    }

    /**
     * Undoes excludePlaceName for the same normalized name. Tombstones already recorded for it
     * stay until clearConfirmedDeletions sees their uuids gone from the remote.
     */
    fun allowPlaceName(userId: String, name: String) {
        val names = excludedPlaceNames(userId).toMutableSet()
        names -= normalizePlaceName(name)
        preferences?.edit()?.putStringSet("deleted_place_names_$userId", names)?.apply()
    }

    private fun excludedPlaceNames(userId: String): Set<String> {
        return preferences?.getStringSet("deleted_place_names_$userId", emptySet()) ?: emptySet()
    }

    /**
     * Lowercases with the default locale, unlike normalizedTag, which uses Locale.ROOT.
     */
    private fun normalizePlaceName(name: String): String = name.trim().lowercase()

    // Pages through all places; paging advances by the unfiltered page size.
    private suspend fun fetchPlaces(userId: String): List<SupabasePlaceDto> = buildList {
        var offset = 0
        while (true) {
            val page = api.getPlaces(order = "id.asc", offset = offset, limit = PAGE_SIZE)
            addAll(page.filter { it.userId == userId })
            offset += page.size
            // Example: with 2500 matching rows, requests use offsets 0, 1000 and 2000 and stop on
            // the 500-row page. With exactly 2000 rows, a third request returns an empty page and
            // ends the loop.
            if (page.size != PAGE_SIZE) break
        }
    }

    /**
     * Returns the tables that threw; an empty set means every attempted table finished. The guest
     * id skips all network work. With includeLegacyPlaces false, places are skipped and are not
     * counted as failed. Each table has its own try, so one failure does not stop the tables after
     * it.
     */
    suspend fun sync(userId: String, includeLegacyPlaces: Boolean = true): Set<MetadataTable> {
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
                // Exceptions arrive here from rethrowIfTableCannotContinue, from fetches and DAO
                // calls, and from the check calls that end the place and hashtag steps.
                failed += table
                Log.w(TAG, "Failed to sync ${table.preferenceKey}: ${error.message}", error)
            }
        }
        return failed
    }

    /**
     * Uploads unsynced local categories, fetches the remote list, and merges both
     * sides into one replaced set for the user. Local pending edits win over remote.
     */
    private suspend fun syncCategories(userId: String) {
        val unsynced = categoryDao.getUnsyncedByUser(userId)
        val pushedUuids = mutableSetOf<String>()

        // The snapshot is taken before processDeletions, so the merge filter and
        // clearConfirmedDeletions work from the same set even though deletes run in between.
        val categoryDeletions = getDeletions(MetadataTable.CATEGORIES, userId)
        processDeletions(MetadataTable.CATEGORIES, userId) { uuid -> api.deleteCategory(uuid) }

        for (entity in unsynced) {
            try {
                api.upsertCategory(entity.toDto(userId))
                // A row is marked synced only after its upsert returns; pushedUuids then sets
                // isSynced on the copy kept for the merge.
                categoryDao.markSynced(entity.id, userId)
                pushedUuids += entity.uuid
            } catch (e: Exception) {
                rethrowIfTableCannotContinue(e)
                Log.w("MetadataSyncService", "Failed to upload category ${entity.uuid}: ${e.message}")
            }
        }

        // first() takes the current value of the Flow once instead of collecting further updates.
        val localAll = categoryDao.getCategoriesByUser(userId).first()
        val localByUuid = localAll.associateBy { it.uuid }
        val localByName = localAll.associateBy { it.name.trim().lowercase() }
        // Every unsynced row is kept as it is locally, including rows whose upload failed; those
        // stay isSynced false and are retried next run.
        val localWinsByUuid = unsynced.associateBy { it.uuid }.mapValues { (uuid, entity) ->
            entity.copy(isSynced = uuid in pushedUuids)
        }

        val remote = api.getCategories()
        val remoteUuids = remote.map { it.id }.toSet()
        clearConfirmedDeletions(MetadataTable.CATEGORIES, userId, categoryDeletions, remoteUuids)
        // A tombstone whose uuid the server still returned stays stored, and its row is left out
        // of the merge until a later delete succeeds.
        val activeRemote = remote.filterNot { it.id in categoryDeletions }
        val remoteNames = activeRemote.map { it.name.trim().lowercase() }.toSet()
        val remoteAsLocal = activeRemote.map { dto ->
            val normalizedName = dto.name.trim().lowercase()
            // The uuid is matched first and the name second, so a remote row new to this device
            // takes over the id of a local row with the same name. When nothing matches, 0 is
            // used.
            val localEntity = localWinsByUuid[dto.id] ?: localByUuid[dto.id] ?: localByName[normalizedName]
            localWinsByUuid[dto.id] ?: CategoryEntity(
                id = localEntity?.id ?: 0L,
                userId = userId,
                uuid = dto.id,
                isSynced = true,
                name = dto.name,
                iconKey = dto.iconKey,
                colorHex = dto.colorHex,
                isIncome = dto.isIncome,
                orderIndex = dto.orderIndex,
            )
        }

        // A local row survives only if the remote has neither its uuid nor its name and it is not
        // tombstoned. Example: local "Food" under uuid a and remote "food" under uuid b give one
        // row with uuid b and the remote name. This holds even when a is pending, unless b itself
        // is pending locally.
        val localOnly = localAll
            .filterNot { it.uuid in remoteUuids || it.uuid in categoryDeletions }
            .filterNot { it.name.trim().lowercase() in remoteNames }
            .map { localWinsByUuid[it.uuid] ?: it.copy(isSynced = false) }

        categoryDao.replaceForUser(userId, remoteAsLocal + localOnly)
    }

    // Merges local and remote places, records deletions for excluded names, uploads
    // pending places and writes the merged result back.
    private suspend fun syncPlaces(userId: String) {
        // Every remote place carrying an excluded name is tombstoned first, so processDeletions
        // below deletes it in this same run. apply() updates the in-memory preferences at once, so
        // getDeletions on the next step already sees the new uuids.
        val excluded = excludedPlaceNames(userId)
        val initialRemote = fetchPlaces(userId)
        initialRemote.forEach {
            if (normalizePlaceName(it.name) in excluded) {
                recordDeletion(MetadataTable.PLACES, userId, it.id)
            }
        }
        val deletions = getDeletions(MetadataTable.PLACES, userId)
        val remoteSnapshotMatches = initialRemote.filterNot {
            it.id in deletions || normalizePlaceName(it.name) in excluded
        }.groupBy { normalizePlaceName(it.name) }
        // Pending rows are grouped by name, and the one with the lowest local id is uploaded. It
        // takes the uuid of a remote row of that name, so the upsert overwrites that row. Example:
        // pending "Cafe" id 3 and "cafe" id 7, with remote "CAFE" uuid r, upload row 3 under uuid
        // r.
        val unsynced = placeDao.getUnsyncedByUser(userId)
            .filterNot { it.uuid in deletions || normalizePlaceName(it.name) in excluded }
            .groupBy { normalizePlaceName(it.name) }
            .map { (_, group) ->
                val local = group.minBy { it.id }
                val matchingRemote = remoteSnapshotMatches[normalizePlaceName(local.name)].orEmpty()
                val match = matchingRemote.firstOrNull { it.id == local.uuid }
                    ?: matchingRemote.minWithOrNull(PlaceIdComparator(OrderIndexPlaceComparator(PinnedDescendingPlaceComparator)))
                local.copy(uuid = match?.id ?: local.uuid)
            }
        val uploadedIds = mutableSetOf<String>()

        processDeletions(MetadataTable.PLACES, userId, api::deletePlace)

        for (place in unsynced) {
            try {
                api.upsertPlace(place.toDto(userId))
                placeDao.markSynced(place.id, userId)
                uploadedIds += place.uuid
            } catch (e: Exception) {
                rethrowIfTableCannotContinue(e)
                Log.w("MetadataSyncService", "Failed to upload place ${place.uuid}: ${e.message}")
            }
        }

        // Read after the uploads, and filtered by the tombstones and excluded names taken at the
        // start of this run.
        val localBeforeMerge = placeDao.getPlacesByUser(userId).first()
            .filterNot { it.uuid in deletions || normalizePlaceName(it.name) in excluded }
        val localByUuid = localBeforeMerge.associateBy { it.uuid }
        val localByName = localBeforeMerge.associateBy { normalizePlaceName(it.name) }
        val pendingLocal = unsynced.associateBy { it.uuid }
            .mapValues { (uuid, entity) -> entity.copy(isSynced = uuid in uploadedIds) }
        // Fetched again so the merge sees the uploads and deletes made above.
        val remoteResult = fetchPlaces(userId)
        val remoteIds = remoteResult.map { it.id }.toSet()
        clearConfirmedDeletions(MetadataTable.PLACES, userId, deletions, remoteIds)
        val remoteMatches = remoteResult
            .filterNot { it.id in deletions || normalizePlaceName(it.name) in excluded }
            .groupBy { normalizePlaceName(it.name) }
        // One remote row is kept per name. A row pending locally comes first, then the row holding
        // the uuid of the local row with that name, and otherwise the smallest under the
        // comparator chain.
        val remote = remoteMatches.map { (normalizedName, matches) ->
            matches.firstOrNull { it.id in pendingLocal }
                ?: matches.firstOrNull { it.id == localByName[normalizedName]?.uuid }
                ?: matches.minWith(PlaceIdComparator(OrderIndexPlaceComparator(PinnedDescendingPlaceComparator)))
        }
        val remoteNames = remote.map { normalizePlaceName(it.name) }.toSet()

        val remoteEntities = remote.map { dto ->
            val normalizedName = normalizePlaceName(dto.name)
            val local = pendingLocal[dto.id] ?: localByUuid[dto.id] ?: localByName[normalizedName]
            pendingLocal[dto.id] ?: PlaceEntity(
                id = local?.id ?: 0,
                userId = userId,
                uuid = dto.id,
                isSynced = true,
                name = dto.name,
                isPinned = dto.isPinned,
                orderIndex = dto.orderIndex
            )
        }

        val localOnly = localBeforeMerge
            .filterNot { it.uuid in remoteIds || it.uuid in deletions || normalizePlaceName(it.name) in remoteNames }
            .map { pendingLocal[it.uuid] ?: it.copy(isSynced = false) }
        // distinctBy keeps the first row per normalized name. Remote entries come before local
        // ones, so duplicates among local-only rows collapse to the first of them.
        val merged = (remoteEntities + localOnly).distinctBy { normalizePlaceName(it.name) }

        placeDao.replaceForUser(userId, merged)
        // Runs after the write, so the merged rows are stored even when it throws. The throw makes
        // sync report PLACES as failed, and tombstones still on the server are sent again next
        // run.
        check(remoteIds.none { it in deletions }) { "Place deletions are still pending" }
    }

    /**
     * Fetches every hashtag page by page and keeps only the rows owned by [userId].
     * Paging is driven by the size of the unfiltered response: a full page means
     * there may be more rows, a short page means the end.
     */
    private suspend fun fetchHashtags(userId: String): List<SupabaseHashtagDto> {
        val all = mutableListOf<SupabaseHashtagDto>()
        var offset = 0
        while (true) {
            val page = api.getHashtags(limit = PAGE_SIZE, offset = offset)
            all.addAll(page.filter { it.userId == userId })
            offset += page.size
            if (page.size != PAGE_SIZE) break
        }
        return all
    }

    /** Case- and whitespace-insensitive form of a tag name. */
    private fun normalizedTag(name: String): String = name.trim().lowercase(Locale.ROOT)

    // Merges remote and local hashtags, records deletions, uploads pending changes and
    // stores the merged result.
    private suspend fun syncHashtags(uid: String) {
        val initialRemote = fetchHashtags(uid)
        val initialDeletions = getDeletions(MetadataTable.HASHTAGS, uid)
        val deletedNamesKey = "deleted_hashtag_names_$uid"
        val deletedNames = mutableSetOf<String>()
        // Deleted names come from two sources: the names of remote rows whose uuid is tombstoned,
        // and the names stored by recordDeletion. Example: a tombstone for uuid x named "Trip"
        // plus a remote "trip" under uuid y leads to both x and y being deleted.
        initialRemote.filter { it.id in initialDeletions }
            .mapTo(deletedNames) { normalizedTag(it.name) }
        deletedNames += preferences?.getStringSet(deletedNamesKey, emptySet()).orEmpty()
        initialRemote.filter { normalizedTag(it.name) in deletedNames }
            .forEach { recordDeletion(MetadataTable.HASHTAGS, uid, it.id) }
        val deletions = getDeletions(MetadataTable.HASHTAGS, uid)
        val remoteByName = initialRemote
            .filterNot { it.id in deletions }
            .groupBy { normalizedTag(it.name) }

        // One pending entity per tag name, reusing the uuid of a matching remote hashtag.
        val localChanges = hashtagDao.getUnsyncedByUser(uid)
            .filterNot {
                it.uuid in deletions || normalizedTag(it.name) in deletedNames
            }
            .groupBy { normalizedTag(it.name) }
            .map { (_, local) ->
                val first = local.minBy { it.id }
                val remote = remoteByName[normalizedTag(first.name)].orEmpty()
                // Reuse the local uuid if remote has it, otherwise a pinned remote row first (ties
                // go to the smallest id), so the upsert overwrites an existing row instead of
                // adding a second one with the same name.
                val matching = remote.firstOrNull { it.id == first.uuid }
                    ?: remote.minWithOrNull(ThenByHashtagIdComparator(PinnedDescendingHashtagComparator))
                first.copy(uuid = matching?.id ?: first.uuid)
            }
        val syncedUuids = mutableSetOf<String>()
        // Deletes are sent before uploads, matching the order used for the other tables.
        processDeletions(MetadataTable.HASHTAGS, uid) { api.deleteHashtag(it) }
        localChanges.forEach { entity ->
            try {
                api.upsertHashtag(entity.toDto(uid))
                hashtagDao.markSynced(entity.id, uid)
                syncedUuids += entity.uuid
            } catch (e: Exception) {
                rethrowIfTableCannotContinue(e)
                Log.w("MetadataSyncService", "Failed to upload hashtag ${entity.uuid}: ${e.message}")
            }
        }
        // Read after uploads so rows marked synced above appear in their new state, minus
        // tombstoned rows and deleted names.
        val localEntities = hashtagDao.getHashtagsByUser(uid).first()
            .filterNot {
                it.uuid in deletions || normalizedTag(it.name) in deletedNames
            }
        val localByUuid = localEntities.associateBy { it.uuid }
        val localByName = localEntities.associateBy { normalizedTag(it.name) }
        val pushedByUuid = localChanges.associate {
            it.uuid to it.copy(isSynced = it.uuid in syncedUuids)
        }
        val finalRemote = fetchHashtags(uid)
        val liveRemoteNames = finalRemote.map { normalizedTag(it.name) }.toSet()
        // Stored deleted names are cut down to those a freshly fetched row still carries. Once the
        // server no longer has a name, it stops blocking local rows; while a delete keeps failing,
        // the name stays.
        preferences?.edit()
            ?.putStringSet(deletedNamesKey, deletedNames.filter { it in liveRemoteNames }.toSet())
            ?.apply()
        val remoteIds = finalRemote.map { it.id }.toSet()
        clearConfirmedDeletions(MetadataTable.HASHTAGS, uid, deletions, remoteIds)
        // One remote row per tag, chosen in the same order as for places: pending locally, then
        // the local row's uuid for that name, then the comparator.
        val remoteTags = finalRemote
            .filterNot { it.id in deletions }
            .groupBy { normalizedTag(it.name) }
            .map { (tag, remote) ->
                remote.firstOrNull { it.id in pushedByUuid }
                    ?: remote.firstOrNull { it.id == localByName[tag]?.uuid }
                    ?: remote.minWith(ThenByHashtagIdComparator(PinnedDescendingHashtagComparator))
            }
        val remoteNames = remoteTags.map { normalizedTag(it.name) }.toSet()
        val remoteEntities = remoteTags
            .map { tag ->
                val tagName = normalizedTag(tag.name)
                val localMatch = pushedByUuid[tag.id]
                    ?: localByUuid[tag.id]
                    ?: localByName[tagName]
                // orderIndex comes from the local match, or 0, and never from the remote row,
                // since toDto does not send it.
                pushedByUuid[tag.id] ?: HashtagEntity(
                    id = localMatch?.id ?: 0L,
                    uuid = tag.id,
                    userId = uid,
                    isSynced = true,
                    name = tag.name,
                    isPinned = tag.isPinned,
                    orderIndex = localMatch?.orderIndex ?: 0
                )
            }
        // Local rows are kept only when neither their uuid nor their name is remote and they are
        // not tombstoned; pending rows keep their local fields.
        val localRemaining = localEntities
            .filterNot { it.uuid in remoteIds || it.uuid in deletions || normalizedTag(it.name) in remoteNames }
            .map { pushedByUuid[it.uuid] ?: it.copy(isSynced = false) }
        hashtagDao.replaceForUser(uid, (remoteEntities + localRemaining).distinctBy { normalizedTag(it.name) })
        // Fails while deleted hashtags are still remote or some uploads did not go through.
        check(remoteIds.none { it in deletions } && syncedUuids.size == localChanges.size) {
            "Hashtag changes are still pending"
        }
    }

    // Uploads unsynced local rows, reconciles them with the remote copy and writes
    // the merged result back for the user.
    private suspend fun syncRecurringTransactions(userId: String) {
        // Pending rows are read once before deletes and uploads; changes made during this run wait
        // for the next sync.
        val unsynced = recurringTransactionDao.getUnsyncedByUser(userId)
        val uploadedUuids = mutableSetOf<String>()

        // Snapshot taken before processDeletions so filtering and clearConfirmedDeletions below
        // use the same tombstones.
        val tombstones = getDeletions(MetadataTable.RECURRING_TRANSACTIONS, userId)
        processDeletions(MetadataTable.RECURRING_TRANSACTIONS, userId, api::deleteRecurringTransaction)

        unsynced.forEach { item ->
            try {
                api.upsertRecurringTransaction(item.toDto(userId))
                recurringTransactionDao.markSynced(item.id, userId)
                uploadedUuids.add(item.uuid)
            } catch (e: Exception) {
                rethrowIfTableCannotContinue(e)
                Log.w("MetadataSyncService", "Failed to upload recurring transaction ${item.uuid}: ${e.message}")
            }
        }

        // Read after the uploads, so rows marked synced above show their new state.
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

        // Rows whose tombstone is still pending are dropped so a deleted transaction does not come
        // back locally.
        val remoteFiltered = remoteDtoList.filter { it.id !in tombstones }

        val remoteNames = remoteFiltered.map { it.item.trim().lowercase() }.toSet()

        val remoteEntities = remoteFiltered.map { dto ->
            val normalizedName = dto.item.trim().lowercase()
            // The uuid, then the trimmed lowercase item name, decides which local id a remote row
            // takes over. A pending local row replaces the remote row whole.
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

        // A local row is kept only when neither its uuid nor its item name appears remotely and it
        // is not tombstoned. Pending rows keep their local fields; the others are marked unsynced.
        val localOnly = localRecordsForCollisionCheck.filter { item ->
            item.uuid !in remoteUuids &&
            item.uuid !in tombstones &&
            item.item.trim().lowercase() !in remoteNames
        }

        val localOnlyFiltered = localOnly.map { localWinsByUuid[it.uuid] ?: it.copy(isSynced = false) }
        val mergedList = remoteEntities + localOnlyFiltered

        recurringTransactionDao.replaceForUser(userId, mergedList)
    }

    /**
     * Sends one remote delete per stored tombstone for the table. A failed delete is logged and
     * its tombstone stays, because only clearConfirmedDeletions removes tombstones.
     */
    private suspend fun processDeletions(
        table: MetadataTable,
        userId: String,
        deleteRemote: suspend (String) -> Unit
    ) {
        getDeletions(table, userId).toList().forEach { uuid ->
            try {
                // "eq." is the PostgREST equality filter for the uuid column
                deleteRemote("eq.$uuid")
            } catch (e: Exception) {
                rethrowIfTableCannotContinue(e)
                Log.w(TAG, "Failed to delete ${table.preferenceKey} tombstone $uuid: ${e.message}")
            }
        }
    }

    // Auth failures and a missing table abort the whole table instead of being skipped per row.
    private fun rethrowIfTableCannotContinue(e: Exception) {
        // Example: a 401, 403 or 404 response stops the table, and sync marks it failed. A 500 or
        // a network error that is not an HttpException is logged by the caller, and the next row
        // is tried.
        if (e is HttpException && e.code() in setOf(401, 403, 404)) {
            throw e
        }
    }

    /**
     * Clears each tombstone whose uuid the latest fetch did not return. Example: tombstones {a, b}
     * and remote ids {b, c} remove a and keep b for the next run.
     */
    private fun clearConfirmedDeletions(
        table: MetadataTable,
        userId: String,
        tombstones: Set<String>,
        remoteUuids: Set<String>
    ) {
        tombstones
            .filter { it !in remoteUuids }
            .forEach { uuid ->
                removeDeletion(table, userId, uuid)
            }
    }

    /**
     * Returns a mutable copy, so callers can edit it without touching the set held by the
     * preferences. It is empty when preferences is null or nothing is stored.
     */
    private fun getDeletions(table: MetadataTable, userId: String): MutableSet<String> =
        preferences?.getStringSet(deletionKey(table, userId), emptySet())?.toMutableSet() ?: mutableSetOf()

    /**
     * Rereads the stored set instead of using a caller's snapshot, so tombstones added since then,
     * such as those from recordDeletion during a place sync, are kept.
     */
    private fun removeDeletion(table: MetadataTable, userId: String, uuid: String) {
        val key = deletionKey(table, userId)
        val current = getDeletions(table, userId)
        current.remove(uuid)
        preferences?.edit()?.putStringSet(key, current)?.apply()
    }

    /**
     * Example: a table whose preferenceKey is "tags", with user "u1", gives the key
     * deleted_tags_uuids_u1.
     */
    private fun deletionKey(table: MetadataTable, userId: String) =
        "deleted_${table.preferenceKey}_uuids_$userId"

    /**
     * The local uuid becomes the remote id, and the caller's userId is written on every row. The
     * local numeric id is not sent.
     */
    private fun CategoryEntity.toDto(userId: String) = SupabaseCategoryDto(
        id = uuid,
        userId = userId,
        name = name,
        iconKey = iconKey,
        colorHex = colorHex,
        isIncome = isIncome,
        orderIndex = orderIndex
    )

    private fun PlaceEntity.toDto(userId: String) = SupabasePlaceDto(
        id = uuid,
        userId = userId,
        name = name,
        isPinned = isPinned,
        orderIndex = orderIndex
    )

    /**
     * Sends name and isPinned only, with no orderIndex; this is why the hashtag merge takes
     * orderIndex from the local match.
     */
    private fun HashtagEntity.toDto(userId: String) = SupabaseHashtagDto(
        id = uuid,
        userId = userId,
        name = name,
        isPinned = isPinned
    )

    private fun RecurringTransactionEntity.toDto(userId: String) = SupabaseRecurringTransactionDto(
        id = uuid,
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

    /**
     * sync returns at once for LOCAL_GUEST_ID. PAGE_SIZE is both the request limit and the
     * full-page test that keeps paging going.
     */
    private companion object {
        private const val TAG = "MetadataSyncService"
        const val LOCAL_GUEST_ID = "local_guest"
        private const val PAGE_SIZE = 1000
    }
}
