package com.example.data.repository

import com.example.data.model.TransactionEntity
import com.example.data.remote.AuthManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Rewrites the timestamps of one day's rows so that sorting by time reproduces the given order.
 */
internal suspend fun FinanceRepository.updateDayOrderSync(dayTransactionsInNewOrder: List<TransactionEntity>) {
    if (dayTransactionsInNewOrder.isEmpty()) return
    // For three rows, the first gets baseTime and the third gets baseTime minus 2000 ms.
    val baseTime = System.currentTimeMillis()
    // Earlier positions get later timestamps, one second apart
    val updated = dayTransactionsInNewOrder.mapIndexed { i, t ->
        t.copy(timestamp = baseTime - i * 1000L)
    }
    transactionDao.updateAll(updated)
    val uid = AuthManager.getCurrentUserId()
    if (uid != "local_guest") {
        // The remote push is detached and not awaited, so this returns once the local update is
        // saved.
        CoroutineScope(Dispatchers.IO).launch {
            pushDayOrder(updated)
        }
    }
}
