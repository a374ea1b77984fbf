/*
 * Deletes one transaction from the cloud API by its uuid and, on success, sets the repository's
 * sync status message; any exception is only logged.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.model.TransactionEntity

internal class DeleteTransactionSyncBlock(
    private val repository: FinanceRepository,
    private val tx: TransactionEntity
) {
    suspend operator fun invoke() {
        try {
            // Builds an equality filter of the form "eq.<uuid>".
            val filterId = "eq.${tx.uuid}"
            repository.api.deleteTransaction(filterId)
            repository._syncStatus.value = "已同步刪除雲端記帳"
        } catch (e: Exception) {
            Log.e("FinanceRepository", "Error syncing delete to Supabase: ${e.message}")
        }
    }
}
