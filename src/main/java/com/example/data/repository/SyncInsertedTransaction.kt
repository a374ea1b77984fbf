/*
 * Uploads a locally saved transaction to Supabase, marks the local row synced on success, and
 * reports either outcome in the repository's sync status text; any exception leaves the row
 * unmarked.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.model.TransactionEntity
import com.example.data.remote.SupabaseTransactionDto
import java.time.Instant
import kotlin.math.abs

internal suspend fun FinanceRepository.syncInsertedTransaction(
    finalTx: TransactionEntity,
    currentUid: String,
    insertedId: Long
) {
    try {
        // The remote amount is never negative: -120.0 is sent as 120.0, with isIncome sent
        // separately.
        val finalAmount = abs(finalTx.amount)
        // The remote id is the local uuid, and the epoch-millisecond timestamp is sent as an
        // ISO-8601 UTC string.
        val dto = SupabaseTransactionDto(
            id = finalTx.uuid,
            userId = currentUid,
            date = finalTx.date,
            place = finalTx.place,
            category = finalTx.category,
            item = finalTx.item,
            amount = finalAmount,
            hashtag = finalTx.hashtag,
            note = finalTx.note,
            discountAmount = finalTx.discountAmount,
            isAdvance = finalTx.isAdvance,
            advanceStatus = finalTx.advanceStatus,
            linkedAdvanceUuid = finalTx.linkedAdvanceUuid,
            month = finalTx.month,
            year = finalTx.year,
            isIncome = finalTx.isIncome,
            createdAt = Instant.ofEpochMilli(finalTx.timestamp).toString(),
            origAmount = finalTx.origAmount,
            origCurrency = finalTx.origCurrency,
            fxRate = finalTx.fxRate,
            fxSource = finalTx.fxSource
        )
        api.insertTransaction(dto)
        // Reached only if the upload did not throw; insertedId is the local row key.
        transactionDao.markSynced(insertedId)
        _syncStatus.value = "已同步最新記帳至 Supabase"
    } catch (e: Exception) {
        Log.e("FinanceRepository", "Error syncing insert to Supabase: ${e.message}")
        _syncStatus.value = "本地已儲存 (雲端將於連線時同步)"
    }
}
