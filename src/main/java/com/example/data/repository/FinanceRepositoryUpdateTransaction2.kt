package com.example.data.repository

import com.example.data.model.TransactionEntity
import com.example.data.remote.AuthManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun FinanceRepository.updateTransactionSync(transaction: TransactionEntity) {
    // The row is saved as unsynced first, so it stays flagged if the later push fails.
    val updated = transaction.copy(isSynced = false)
    transactionDao.update(updated)
    // A settlement recomputes its advance, and an edited advance its own status; a blank uuid
    // means no advance to recompute.
    val advanceUuid = if (updated.isAdvance) updated.uuid else updated.linkedAdvanceUuid
    if (advanceUuid.isNotBlank()) {
        recomputeAdvanceStatus(advanceUuid)
    }
    // Supabase update if logged in
    val currentUid = AuthManager.getCurrentUserId()
    if (currentUid != "local_guest") {
        // The push is detached, so the caller does not wait for the remote write.
        CoroutineScope(Dispatchers.IO).launch {
            // The stored row carries the recomputed status.
            pushTransaction(transactionDao.getById(updated.id) ?: updated, currentUid)
        }
    }
}
