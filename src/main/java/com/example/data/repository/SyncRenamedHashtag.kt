/*
 * Pushes each changed transaction to the remote API in list order, one call per item, copying its
 * fields into a SupabaseTransactionDto under the given user id.
 */
package com.example.data.repository

import android.util.Log

import com.example.data.model.TransactionEntity
import com.example.data.remote.SupabaseTransactionDto

internal suspend fun FinanceRepository.syncRenamedHashtag(changedList: List<TransactionEntity>, currentUid: String) {
    for (tx in changedList) {
        try {
            // The amount goes out as its absolute value, so -12.5 is sent as 12.5.
            val dto = SupabaseTransactionDto(
                id = tx.uuid,
                userId = currentUid,
                date = tx.date,
                place = tx.place,
                category = tx.category,
                item = tx.item,
                amount = kotlin.math.abs(tx.amount),
                hashtag = tx.hashtag,
                note = tx.note,
                discountAmount = tx.discountAmount,
                isAdvance = tx.isAdvance,
                advanceStatus = tx.advanceStatus,
                linkedAdvanceUuid = tx.linkedAdvanceUuid,
                month = tx.month,
                year = tx.year,
                isIncome = tx.isIncome,
                origAmount = tx.origAmount,
                origCurrency = tx.origCurrency,
                fxRate = tx.fxRate,
                fxSource = tx.fxSource
            )
            // markSynced runs only if this call returns without throwing, so a failed send leaves
            // that row unmarked.
            api.insertTransaction(dto)
            transactionDao.markSynced(tx.id)
        } catch (e: Exception) {
            // Failures are logged and swallowed per item, so the loop continues with the rest.
            Log.w("FinanceRepository", "Failed to sync renamed hashtag to Supabase: ${e.message}")
        }
    }
}
