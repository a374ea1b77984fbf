/*
 * Saves a recurring transaction, treating id 0 as a new row to insert and any other id as an
 * update.
 */
package com.example.ui

import com.example.data.model.RecurringTransactionEntity

suspend fun MainViewModel.saveRecurringTransaction(item: RecurringTransactionEntity) {
    if (item.id == 0L) {
        repository.insertRecurringTransaction(item)
    } else {
        repository.updateRecurringTransaction(item)
    }
}
