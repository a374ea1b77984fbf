package com.example.data.repository

import android.util.Log
import com.example.data.model.TransactionEntity
import java.time.Instant

internal suspend fun FinanceRepository.pushDayOrder(updated: List<TransactionEntity>) {
    // A failed row is flagged unsynced, so the next sync sends its order; the loop goes on.
    for (t in updated) {
        try {
            // Produces an ISO-8601 UTC string; 1000 ms becomes "1970-01-01T00:00:01Z".
            val isoTime = Instant.ofEpochMilli(t.timestamp).toString()
            api.updateTransaction(
                "eq.${t.uuid}",
                mapOf("created_at" to isoTime)
            )
        } catch (e: Exception) {
            Log.w("FinanceRepository", "Failed to update Supabase order: ${e.message}")
            transactionDao.update(t.copy(isSynced = false))
        }
    }
}
