/*
 * Keeps positive, non-advance transactions whose hashtag contains either tag checked below; the
 * first tag ignores case, the second must match exactly.
 */
package com.example.ui

import com.example.data.model.TransactionEntity

fun monthlyFixExpenses(transactions: List<TransactionEntity>): List<TransactionEntity> {
    return transactions.filter { transaction ->
        val isFixExpense = transaction.hashtag.contains("#Fix Expense", ignoreCase = true) || transaction.hashtag.contains("固定支出")
        isFixExpense && transaction.amount > 0 && !transaction.isAdvance
    }
}
