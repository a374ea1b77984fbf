/*
 * Deletes each given place by id, scoped to the given user; an empty list deletes nothing.
 */
package com.example.data.repository

import com.example.data.model.PlaceEntity

internal class DeletePlaceMatchesBlock(
    private val matches: List<PlaceEntity>,
    private val repository: FinanceRepository,
    private val userId: String
) {
    suspend operator fun invoke() {
        for (m in matches) {
            repository.placeDao.deleteByIdForUser(m.id, userId)
        }
    }
}
