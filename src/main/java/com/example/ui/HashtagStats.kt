package com.example.ui

import com.example.data.model.HashtagEntity
import com.example.data.model.TransactionEntity

internal fun hashtagStats(
    transactions: List<TransactionEntity>,
    hashtags: List<HashtagEntity>
): List<HashtagStat> {
    // Pre-seed a Map with every hashtag stored on the hashtags table.
    // This guarantees that even #tags without any transactions appear in the stats list with count=0.
    val tagMap = mutableMapOf<String, Pair<Int, Double>>() // tag -> (count, totalExpense)
    hashtags.forEach { hashtag ->
        val tag = if (hashtag.name.startsWith("#")) hashtag.name else "#${hashtag.name}"
        if (tag.isNotBlank()) {
            tagMap[tag] = Pair(0, 0.0)
        }
    }

    transactions.forEach { t ->
        t.tagsList.forEach { tag ->
            val cleanTag = if (tag.startsWith("#")) tag else "#$tag"
            if (cleanTag.isNotBlank()) {
                // Tags missing from the hashtags table still get an entry, starting from zero.
                val current = tagMap[cleanTag] ?: Pair(0, 0.0)
                // A transaction counts once per tag, but only positive non-income amounts add to
                // the expense total.
                val expense = if (t.amount > 0 && !t.isIncome) t.amount else 0.0
                tagMap[cleanTag] = Pair(current.first + 1, current.second + expense)
            }
        }
    }

    // When two names normalise alike, the later orderIndex wins; tags missing here sort after all
    // others.
    val orderMap = hashtags.associate { (if (it.name.startsWith("#")) it.name else "#${it.name}") to it.orderIndex }

    return tagMap.map { (tag, stats) ->
        HashtagStat(tag, stats.first, stats.second)
    }.sortedWith(
        compareBy<HashtagStat> { orderMap[it.tag] ?: Int.MAX_VALUE }
            .thenByDescending { it.count }
            .thenByDescending { it.totalExpense }
            .thenBy { it.tag }
    )
}
