/*
 * Saves a transaction locally and adds its unseen hashtags to the user's tag table. For signed-in
 * users it then uploads the transaction in a detached IO coroutine, so the call returns without
 * waiting for the network.
 */
package com.example.data.repository

import com.example.data.model.HashtagEntity
import com.example.data.model.TransactionEntity
import com.example.data.remote.AuthManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal suspend fun FinanceRepository.insertTransactionEntity(transaction: TransactionEntity) {
    val currentUid = AuthManager.getCurrentUserId()
    // 確保存入目前登入用戶
    val finalTx = if (transaction.userId.isBlank() || transaction.userId == "local_guest") {
        transaction.copy(userId = currentUid)
    } else {
        transaction
    }
    val insertedId = transactionDao.insert(finalTx)
    
    // 自動將標籤 (Hashtags) 儲存進標籤表
    finalTx.tagsList.forEach { tag ->
        val cleanTag = tag.trim()
        if (cleanTag.isNotBlank()) {
            // A tag of " food" is stored as "#food".
            val formattedTag = if (cleanTag.startsWith("#")) cleanTag else "#$cleanTag"
            // Tags are re-read for each tag, so a tag inserted earlier in this loop counts as
            // existing. A new tag takes the highest orderIndex plus one, or 0 when the user has
            // none.
            val existingTags = hashtagDao.getHashtagsByUser(finalTx.userId).first()
            if (existingTags.none { it.name.equals(formattedTag, ignoreCase = true) }) {
                hashtagDao.insert(HashtagEntity(userId = finalTx.userId, name = formattedTag, orderIndex = (existingTags.maxOfOrNull { it.orderIndex } ?: -1) + 1))
            }
        }
    }
    
    if (currentUid != "local_guest") {
        CoroutineScope(Dispatchers.IO).launch {
            syncInsertedTransaction(finalTx, currentUid, insertedId)
        }
    }
}
