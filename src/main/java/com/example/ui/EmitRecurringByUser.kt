/*
 * Relays every recurring-transaction list the repository produces for the user's id into the
 * calling flow.
 */
package com.example.ui

import com.example.data.model.RecurringTransactionEntity
import com.example.data.remote.AppUser
import com.example.data.repository.FinanceRepository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

suspend fun FlowCollector<List<RecurringTransactionEntity>>.emitRecurringByUser(
    repository: FinanceRepository,
    user: AppUser
) {
    // emitAll returns only after the repository flow completes, so nothing follows it in the same
    // flow until then.
    emitAll(repository.getRecurringTransactionsFlow(user.id))
}
