/*
 * Relays every place list the repository produces for the user's id into the calling flow.
 */
package com.example.ui

import com.example.data.model.PlaceEntity
import com.example.data.remote.AppUser
import com.example.data.repository.FinanceRepository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

suspend fun FlowCollector<List<PlaceEntity>>.emitPlacesByUser(
    repository: FinanceRepository,
    user: AppUser
) {
    // Code after this call runs only once the repository flow finishes.
    emitAll(repository.getPlacesFlow(user.id))
}
