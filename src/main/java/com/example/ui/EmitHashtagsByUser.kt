/*
 * Relays every hashtag list the repository produces for the user's id into the calling flow.
 */
package com.example.ui

import com.example.data.model.HashtagEntity
import com.example.data.remote.AppUser
import com.example.data.repository.FinanceRepository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

suspend fun FlowCollector<List<HashtagEntity>>.emitHashtagsByUser(
    repository: FinanceRepository,
    user: AppUser
) {
    // The caller's flow stays suspended here for as long as the repository flow keeps emitting.
    emitAll(repository.getHashtagsFlow(user.id))
}
