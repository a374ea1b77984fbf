package com.example.data.repository

import android.content.SharedPreferences
import android.util.Log
import com.example.data.dao.HashtagDao
import com.example.data.model.HashtagEntity
import com.example.data.remote.SupabaseApiService
import com.example.data.remote.SupabaseHashtagDto
import kotlinx.coroutines.flow.first

class MetadataSyncService(
    private val api: SupabaseApiService,
    private val hashtagDao: HashtagDao,
    private val preferences: SharedPreferences?
) {

    // Merges remote and local hashtags, records deletions, uploads pending changes and
    // stores the merged result.
    private suspend fun syncHashtags(uid: String) {
        val initialRemote = fetchHashtags(uid)
        val initialDeletions = getDeletions(MetadataTable.HASHTAGS, uid)
        val deletedNamesKey = "deleted_hashtag_names_$uid"
        val deletedNames = mutableSetOf<String>()
        initialRemote.filter { it.id in initialDeletions }
            .mapTo(deletedNames) { normalizedTag(it.name) }
        // Deleted names persist across runs, so a name deleted earlier still blocks remote copies
        // of it under other ids.
        deletedNames += preferences?.getStringSet(deletedNamesKey, emptySet()).orEmpty()
        // Every remote id carrying a deleted name gets a deletion, including duplicates never
        // deleted directly.
        initialRemote.filter { normalizedTag(it.name) in deletedNames }
            .forEach { recordDeletion(MetadataTable.HASHTAGS, uid, it.id) }
        // Re-read so the deletions recorded just above are included.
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
                // Reuse the local uuid if remote has it, otherwise the newest remote row (ties go
                // to the smallest id), so the upsert overwrites an existing row instead of adding
                // a second one with the same name.
                val matching = remote.firstOrNull { it.id == first.uuid }
                    ?: remote.minWithOrNull(
                        compareByDescending<SupabaseHashtagDto> { it.createdAt }.thenBy { it.id }
                    )
                first.copy(uuid = matching?.id ?: first.uuid)
            }
        val syncedUuids = mutableSetOf<String>()
        // Deletions go out before uploads.
        processDeletions(MetadataTable.HASHTAGS, uid) { api.deleteHashtag(it) }
        localChanges.forEach { entity ->
            try {
                api.upsertHashtag(entity.toDto(uid))
                hashtagDao.markSynced(entity.id, uid)
                syncedUuids += entity.uuid
            } catch (e: Exception) {
                // Other failures are only logged; the row stays unsynced and fails the check
                // below.
                e.rethrowIfTableCannotContinue()
                Log.w("MetadataSyncService", "Failed to upload hashtag ${entity.uuid}: ${e.message}")
            }
        }
        val localEntities = hashtagDao.getHashtagsByUser(uid).first()
            .filterNot {
                it.uuid in deletions || normalizedTag(it.name) in deletedNames
            }
        val localByUuid = localEntities.associateBy { it.uuid }
        val localByName = localEntities.associateBy { normalizedTag(it.name) }
        val pushedByUuid = localChanges.associate {
            it.uuid to it.copy(synced = it.uuid in syncedUuids)
        }
        val finalRemote = fetchHashtags(uid)
        val liveRemoteNames = finalRemote.map { normalizedTag(it.name) }.toSet()
        // A stored name is dropped once no remote row has it, so the set only shrinks after the
        // remote side is empty.
        preferences?.edit()
            ?.putStringSet(deletedNamesKey, deletedNames.filter { it in liveRemoteNames }.toSet())
            ?.apply()
        val remoteIds = finalRemote.map { it.id }.toSet()
        clearConfirmedDeletions(MetadataTable.HASHTAGS, uid, deletions, remoteIds)
        val remoteTags = finalRemote
            .filterNot { it.id in deletions }
            .groupBy { normalizedTag(it.name) }
            .map { (tag, remote) ->
                remote.firstOrNull { it.id in pushedByUuid }
                    ?: remote.firstOrNull { it.id == localByName[tag]?.uuid }
                    ?: remote.minWith(
                        compareByDescending<SupabaseHashtagDto> { it.createdAt }.thenBy { it.id }
                    )
            }
        val remoteNames = remoteTags.map { normalizedTag(it.name) }.toSet()
        val remoteEntities = remoteTags
            .map { tag ->
                val tagName = normalizedTag(tag.name)
                val localMatch = pushedByUuid[tag.id]
                    ?: localByUuid[tag.id]
                    ?: localByName[tagName]
                // An uploaded entity wins over remote values and keeps its local id.
                pushedByUuid[tag.id] ?: HashtagEntity(
                    id = localMatch?.id ?: 0L,
                    uuid = tag.id,
                    userId = uid,
                    synced = true,
                    name = tag.name,
                    isPinned = tag.isPinned,
                    orderIndex = localMatch?.orderIndex ?: 0
                )
            }
        // Local rows unknown remotely stay, marked unsynced, for the next run.
        val localRemaining = localEntities
            .filterNot { it.uuid in remoteIds || it.uuid in deletions || normalizedTag(it.name) in remoteNames }
            .map { pushedByUuid[it.uuid] ?: it.copy(synced = false) }
        // distinctBy keeps the first per name, so remote entries win over local ones.
        hashtagDao.replaceForUser(uid, (remoteEntities + localRemaining).distinctBy { normalizedTag(it.name) })
        // Fails while deleted hashtags are still remote or some uploads did not go through.
        check(remoteIds.none { it in deletions } && syncedUuids.size == localChanges.size) {
            "Hashtag changes are still pending"
        }
    }
}
