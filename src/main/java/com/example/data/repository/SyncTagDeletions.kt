/*
 * Pushes each changed transaction to the remote store as a full row, one transaction at a time.
 * Each row is marked synced locally only after its upload returns. A failure is logged and
 * skipped, so that row stays unmarked while the loop goes on with the rest.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.model.TransactionEntity
import com.example.data.remote.SupabaseTransactionDto
import kotlin.math.abs

internal suspend fun FinanceRepository.syncTagDeletions(changedList: List<TransactionEntity>, currentUid: String) {
    changedList.forEach { tx ->
        try {
            // Every field is copied from the local entity except userId, which comes from the
            // caller.
            val dto = SupabaseTransactionDto(
                id = tx.uuid,
                userId = currentUid,
                date = tx.date,
                place = tx.place,
                category = tx.category,
                item = tx.item,
                // Amount is pushed as a positive number; income carries the sign.
                amount = abs(tx.amount),
                hashtag = tx.hashtag,
                note = tx.note,
                discountAmount = tx.discountAmount,
                isAdvance = tx.isAdvance,
                advanceStatus = tx.advanceStatus,
                linkedAdvanceUuid = tx.linkedAdvanceUuid,
                month = tx.month,
                year = tx.year,
                isIncome = tx.isIncome,
                // FX columns
                origAmount = tx.origAmount,
                origCurrency = tx.origCurrency,
                fxRate = tx.fxRate,
                fxSource = tx.fxSource
            )
            api.insertTransaction(dto)
            // This runs only if insertTransaction did not throw, so a failed upload never marks
            // the local row as synced.
            transactionDao.markSynced(tx.id)
        } catch (e: Exception) {
            Log.w("FinanceRepository", "Failed to sync tag deletion to Supabase for ${tx.uuid}: ${e.message}")
        }
    }
}
