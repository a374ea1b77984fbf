package com.example.ui.screens.quickadd

import com.example.data.model.TransactionEntity
import java.util.Locale

/**
 * 地點候選清單（純函式，可單元測試）。
 *
 * 規則：
 *  - 只取目前 userId 的紀錄，place 非空且**包含**查詢字串（不分大小寫）。
 *  - 以 trim 後的地點 lowercase 分組；排序為：
 *      1. 以查詢開頭者優先（startsWith 優先於 contains）
 *      2. 同組內取「最近一次使用」（group 內 max date）排新到舊
 *      3. 使用次數多者再優先
 *      4. 以 lowercase 地點字母序打破平手
 *  - 回傳每組「最近一次使用」的原始 trim 字串（最多 8 筆）。
 */
fun historyPlaceSuggestions(
    transactions: List<TransactionEntity>,
    userId: String,
    input: String
): List<String> {
    // Blank or whitespace-only input yields no suggestions. Trimming lets "  cafe " match a stored
    // "Cafe".
    val q = input.trim()
    if (q.isEmpty()) return emptyList()
    // Groups merge places differing only by case or surrounding spaces, so any member's place can
    // decide the startsWith rank; the member with the latest date supplies the text shown.
    return transactions.asSequence()
        .filter { it.userId == userId }
        .filter { it.place.trim().isNotEmpty() && it.place.trim().contains(q, ignoreCase = true) }
        .groupBy { it.place.trim().lowercase() }
        .values
        .sortedWith(
            compareByDescending<List<TransactionEntity>> { it.first().place.trim().startsWith(q, ignoreCase = true) }
                .thenByDescending { group -> group.maxOf { it.date } }
                .thenByDescending { it.size }
                .thenBy { it.first().place.trim().lowercase() }
        )
        .take(8)
        .map { group -> group.maxBy { it.date }.place.trim() } // 該組最近一次使用的原始字串
}
