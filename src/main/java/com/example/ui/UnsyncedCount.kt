package com.example.ui

import com.example.data.model.TransactionEntity
import com.example.data.remote.AppUser

/**
 * 雲端同步計數。
 *
 * 定義：登入狀態（非訪客）下、屬於當前使用者、且 `is_synced == false` 的交易筆數。
 * 訪客 (guest) 一律回傳 0。
 */
suspend fun unsyncedCount(user: AppUser, rows: List<TransactionEntity>): Int =
    if (user.isGuest) 0 else rows.count { !it.isSynced && it.userId == user.id }
