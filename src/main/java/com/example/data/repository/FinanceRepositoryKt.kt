package com.example.data.repository

/** Summary line shown after a sync. */
fun formatSyncSummary(remoteCount: Int, localCount: Int): String =
    "同步完成！雲端已載入 $remoteCount 筆資料 (共 $localCount 筆)"
