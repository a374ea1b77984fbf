/*
 * Stores a place for the signed-in user, reusing the id and uuid of an existing same-named place,
 * then registers the name with the metadata sync service.
 */
package com.example.data.repository

import com.example.data.model.PlaceEntity
import com.example.data.remote.AuthManager
import kotlinx.coroutines.flow.first

internal suspend fun FinanceRepository.insertPlaceEntity(place: PlaceEntity) {
    val currentUid = AuthManager.getCurrentUserId()
    val name = place.name.trim()
    if (name.isBlank()) return
    
    // 檢查是否已存在同名商店，避免重複
    val existingPlaces = placeDao.getPlacesByUser(currentUid).first()
    // Matching ignores case and outer spaces, so " Cafe" reuses the row of "cafe".
    val duplicate = existingPlaces.find { it.name.trim().equals(name, ignoreCase = true) }
    
    // 依序: id, userId, uuid, 第四欄固定為 false, 修剪後的名稱
    placeDao.insert(
        place.copy(
            duplicate?.id ?: place.id,
            currentUid,
            duplicate?.uuid ?: place.uuid,
            false,
            name
        )
    )
    metadataSyncService.allowPlaceName(currentUid, name)
}
