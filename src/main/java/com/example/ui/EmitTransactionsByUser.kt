/*
 * Relays every transaction list the repository produces for the user's id into the calling flow.
 */
package com.example.ui

import com.example.data.model.TransactionEntity
import com.example.data.remote.AppUser
import com.example.data.repository.FinanceRepository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

suspend fun FlowCollector<List<TransactionEntity>>.emitTransactionsByUser(
    repository: FinanceRepository,
    user: AppUser
) {
    // The collector keeps receiving updated lists until the repository flow ends or is cancelled.
    emitAll(repository.getTransactionsFlow(user.id))
}
