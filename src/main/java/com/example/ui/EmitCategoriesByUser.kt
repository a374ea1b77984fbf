/*
 * Relays every category list the repository produces for the user's id into the calling flow.
 */
package com.example.ui

import com.example.data.model.CategoryEntity
import com.example.data.remote.AppUser
import com.example.data.repository.FinanceRepository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

suspend fun FlowCollector<List<CategoryEntity>>.emitCategoriesByUser(
    repository: FinanceRepository,
    user: AppUser
) {
    // emitAll suspends until the repository flow completes or the collector is cancelled.
    emitAll(repository.getCategoriesFlow(user.id))
}
