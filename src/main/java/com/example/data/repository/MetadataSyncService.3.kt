package com.example.data.repository

import android.util.Log
import com.example.data.dao.PlaceDao
import com.example.data.model.PlaceEntity
import com.example.data.remote.SupabaseApiService
import com.example.data.remote.SupabasePlaceDto
import kotlinx.coroutines.flow.first

class MetadataSyncService(
    private val api: SupabaseApiService,
    private val placeDao: PlaceDao
) {
    // Merges local and remote places, records deletions for excluded names, uploads
    // pending places and writes the merged result back.
    private suspend fun syncPlaces(userId: String) {
        val excluded = excludedPlaceNames(userId)
        val initialRemote = fetchPlaces(userId)
        // Remote places whose names are now excluded are queued as deletions, so the deletion pass
        // below removes them from the server.
        initialRemote.forEach {
            if (normalizePlaceName(it.name) in excluded) {
                recordDeletion(MetadataTable.PLACES, userId, it.id)
            }
        }
        val deletions = getDeletions(MetadataTable.PLACES, userId)
        val remoteSnapshotMatches = initialRemote.filterNot {
            it.id in deletions || normalizePlaceName(it.name) in excluded
        }.groupBy { normalizePlaceName(it.name) }
        val unsynced = placeDao.getUnsyncedByUser(userId)
            .filterNot { it.uuid in deletions || normalizePlaceName(it.name) in excluded }
            .groupBy { normalizePlaceName(it.name) }
            .map { (_, group) ->
                val local = group.minBy { it.id }
                val matchingRemote = remoteSnapshotMatches[normalizePlaceName(local.name)].orEmpty()
                val match = matchingRemote.firstOrNull { it.id == local.uuid }
                    ?: matchingRemote.minWithOrNull(compareByDescending<SupabasePlaceDto> { it.isPinned }.thenBy { it.orderIndex }.thenBy { it.id })
                local.copy(uuid = match?.id ?: local.uuid)
            }
        val uploadedIds = mutableSetOf<String>()

        // Deletions run before uploads and before the refetch, so deleted ids should be absent
        // from remoteResult.
        processDeletions(MetadataTable.PLACES, userId, api::deletePlace)

        for (place in unsynced) {
            try {
                api.upsertPlace(place.toDto(userId))
                placeDao.markSynced(place.id, userId)
                uploadedIds += place.uuid
            } catch (e: Exception) {
                // Other upload failures are only logged; markSynced is skipped, so that place
                // stays unsynced.
                rethrowIfTableCannotContinue(e)
                Log.w("MetadataSyncService", "Failed to upload place ${place.uuid}: ${e.message}")
            }
        }

        val localBeforeMerge = placeDao.getPlacesByUser(userId).first()
            .filterNot { it.uuid in deletions || normalizePlaceName(it.name) in excluded }
        val localByUuid = localBeforeMerge.associateBy { it.uuid }
        val localByName = localBeforeMerge.associateBy { normalizePlaceName(it.name) }
        val pendingLocal = unsynced.associateBy { it.uuid }
            .mapValues { (uuid, entity) -> entity.copy(isSynced = uuid in uploadedIds) }
        val remoteResult = fetchPlaces(userId)
        val remoteIds = remoteResult.map { it.id }.toSet()
        clearConfirmedDeletions(MetadataTable.PLACES, userId, deletions, remoteIds)
        val remoteMatches = remoteResult
            .filterNot { it.id in deletions || normalizePlaceName(it.name) in excluded }
            .groupBy { normalizePlaceName(it.name) }
        // Per name, prefer the row just uploaded, then the local row's uuid, then pinned first,
        // lowest orderIndex, lowest id.
        val remote = remoteMatches.map { (normalizedName, matches) ->
            matches.firstOrNull { it.id in pendingLocal }
                ?: matches.firstOrNull { it.id == localByName[normalizedName]?.uuid }
                ?: matches.minWith(compareByDescending<SupabasePlaceDto> { it.isPinned }.thenBy { it.orderIndex }.thenBy { it.id })
        }
        val remoteNames = remote.map { normalizePlaceName(it.name) }.toSet()

        val remoteEntities = remote.map { dto ->
            val normalizedName = normalizePlaceName(dto.name)
            val local = pendingLocal[dto.id] ?: localByUuid[dto.id] ?: localByName[normalizedName]
            // A pending local place overrides remote content; otherwise the local row id is kept,
            // or 0 without a match.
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
        // distinctBy keeps the first entry, so a remote place wins over a local-only one with the
        // same name.
        val merged = (remoteEntities + localOnly).distinctBy { normalizePlaceName(it.name) }

        placeDao.replaceForUser(userId, merged)
        // This runs after the local write, so a failure here does not undo replaceForUser.
        check(remoteIds.none { it in deletions }) { "Place deletions are still pending" }
    }
}
