/*
 * Computes finance stats for one user by keeping only the transactions and recurring entries whose
 * userId matches that user's id, then handing them to StatsCalculator.
 */
package com.example.ui

import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity
import com.example.data.remote.AppUser
import com.example.ui.filters.FilterState
import com.example.ui.filters.FinanceStats
import com.example.ui.filters.StatsCalculator

internal val calculateFinanceStats: suspend (
    List<TransactionEntity>,
    FilterState,
    List<RecurringTransactionEntity>,
    String,
    AppUser
) -> FinanceStats = { allTransactions, filter, allRecurring, todayStr, user ->
            with(filter) {
                // The filter state is passed as the receiver this, and todayStr goes in as the
                // named today argument.
                StatsCalculator.calculate(allTransactions.filter { it.userId == user.id }, this, allRecurring.filter { it.userId == user.id }, today = todayStr)
            }
        }
