/*
 * Uploads one edited local transaction by building a remote DTO under the given user id and
 * sending it with api.insertTransaction, then marks the local row synced and posts a status
 * message. The steps run in that order inside one try block. Any exception is logged with the
 * row's uuid and swallowed, so the row's sync flag stays as it was.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.model.TransactionEntity
import com.example.data.remote.SupabaseTransactionDto
import java.time.Instant
import kotlin.math.abs

internal suspend fun FinanceRepository.pushTransaction(
    updated: TransactionEntity,
    currentUid: String,
) {
    try {
        // The amount is sent unsigned; income is flagged separately.
        val absAmount = abs(updated.amount)
        // createdAt is the epoch-millis timestamp as an ISO-8601 UTC instant; for example, 0
        // becomes "1970-01-01T00:00:00Z".
        val remoteDto = SupabaseTransactionDto(
            id = updated.uuid,
            userId = currentUid,
            date = updated.date,
            place = updated.place,
            category = updated.category,
            item = updated.item,
            amount = absAmount,
            hashtag = updated.hashtag,
            note = updated.note,
            discountAmount = updated.discountAmount,
            isAdvance = updated.isAdvance,
            advanceStatus = updated.advanceStatus,
            linkedAdvanceUuid = updated.linkedAdvanceUuid,
            month = updated.month,
            year = updated.year,
            isIncome = updated.isIncome,
            createdAt = Instant.ofEpochMilli(updated.timestamp).toString(),
            origAmount = updated.origAmount,
            origCurrency = updated.origCurrency,
            fxRate = updated.fxRate,
            fxSource = updated.fxSource
        )
        api.insertTransaction(remoteDto)
        // This is reached only after the insert returns, so a failed upload never marks the row
        // synced.
        transactionDao.markSynced(updated.id)
        _syncStatus.value = "已同步更新至 Supabase"
    } catch (e: Exception) {
        Log.w("FinanceRepository", "Failed to sync update to Supabase for ${updated.uuid}: ${e.message}")
    }
}
