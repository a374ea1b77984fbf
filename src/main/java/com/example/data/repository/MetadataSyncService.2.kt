package com.example.data.repository

import android.util.Log
import com.example.data.dao.CategoryDao
import com.example.data.model.CategoryEntity
import com.example.data.remote.SupabaseApiService
import kotlinx.coroutines.flow.first

class MetadataSyncService(
    private val api: SupabaseApiService,
    private val categoryDao: CategoryDao,
) {

    /**
     * Uploads unsynced local categories, fetches the remote list, and merges both
     * sides into one replaced set for the user. Local pending edits win over remote.
     */
    private suspend fun syncCategories(userId: String) {
        val unsynced = categoryDao.getUnsyncedByUser(userId)
        val pushedUuids = mutableSetOf<String>()

        // Snapshot taken before processDeletions runs, so the same set filters both remote and
        // local rows below.
        val categoryDeletions = getDeletions(MetadataTable.CATEGORIES, userId)
        processDeletions(MetadataTable.CATEGORIES, userId) { uuid -> api.deleteCategory(uuid) }

        for (entity in unsynced) {
            try {
                api.upsertCategory(entity.toDto(userId))
                categoryDao.markSynced(entity.id, userId)
                pushedUuids += entity.uuid
            } catch (e: Exception) {
                // Other per-category failures are logged and skipped, so the rest still upload.
                rethrowIfTableCannotContinue(e)
                Log.w("MetadataSyncService", "Failed to upload category ${entity.uuid}: ${e.message}")
            }
        }

        val localAll = categoryDao.getCategoriesByUser(userId).first()
        val localByUuid = localAll.associateBy { it.uuid }
        val localByName = localAll.associateBy { it.name.trim().lowercase() }
        // A pending local edit overrides remote; isSynced stays false when its upload failed, so
        // the next sync retries it.
        val localWinsByUuid = unsynced.associateBy { it.uuid }.mapValues { (uuid, entity) ->
            entity.copy(isSynced = uuid in pushedUuids)
        }

        val remote = api.getCategories()
        val remoteUuids = remote.map { it.id }.toSet()
        clearConfirmedDeletions(MetadataTable.CATEGORIES, userId, categoryDeletions, remoteUuids)
        val activeRemote = remote.filterNot { it.id in categoryDeletions }
        val remoteNames = activeRemote.map { it.name.trim().lowercase() }.toSet()
        val remoteAsLocal = activeRemote.map { dto ->
            val normalizedName = dto.name.trim().lowercase()
            // Reuse the existing row id, matched by uuid or by trimmed lowercase name (" Food "
            // matches "food"), so the replace keeps one row.
            val localEntity = localWinsByUuid[dto.id] ?: localByUuid[dto.id] ?: localByName[normalizedName]
            localWinsByUuid[dto.id] ?: CategoryEntity(
                id = localEntity?.id ?: 0L,
                userId = userId,
                uuid = dto.id,
                isSynced = true,
                name = dto.name,
                iconName = dto.iconKey,
                colorHex = dto.colorHex,
                isIncome = dto.isIncome,
                sortOrder = dto.orderIndex,
            )
        }

        // Rows unknown remotely by uuid and name, and not pending deletion, are kept; those
        // without a pending edit are marked unsynced.
        val localOnly = localAll
            .filterNot { it.uuid in remoteUuids || it.uuid in categoryDeletions }
            .filterNot { it.name.trim().lowercase() in remoteNames }
            .map { localWinsByUuid[it.uuid] ?: it.copy(isSynced = false) }

        categoryDao.replaceForUser(userId, remoteAsLocal + localOnly)
    }

}
