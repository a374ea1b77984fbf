package com.example.ui.screens.ledger

import com.example.data.model.TransactionEntity
import com.example.ui.components.formatCurrency

fun formatLedgerCurrency(amount: Double) = formatCurrency(amount)

/**
 * Group the re-ordered rows by date and, for each day whose row order changed, return all of that
 * day's transactions (newest first by timestamp, then id) with the rows of `previous` replaced, slot
 * by slot, by `ordered`'s rows in their new order.
 *
 * Days whose id order hasn't changed, or whose id sets or counts no longer match, are skipped.
 */
fun reorderedDayOrders(
    ordered: List<TransactionEntity>,
    previous: List<TransactionEntity>,
    allTransactions: List<TransactionEntity>,
): List<List<TransactionEntity>> {
    // groupBy keeps first-appearance order, so days come out in the order they first occur in
    // ordered.
    return ordered.groupBy { it.date }.values.mapNotNull { dayTx ->
        val original = previous.filter { it.date == dayTx.first().date }
        // Same ids in the same order → nothing to save.
        if (dayTx.map { it.id } == original.map { it.id }) return@mapNotNull null
        val storedDayTransactions = allTransactions
            .filter { it.date == dayTx.first().date }
            .sortedWith(compareByDescending<TransactionEntity> { it.timestamp }.thenByDescending { it.id })
        val idSet = original.map { it.id }.toSet()
        val samePopulation = idSet == dayTx.map { it.id }.toSet()
        // Each of the day's ids must occur dayTx.size times in allTransactions too, so the slot
        // fill below neither runs short nor drops rows.
        val allMatch = samePopulation && storedDayTransactions.count { idSet.contains(it.id) } == dayTx.size
        if (!allMatch) return@mapNotNull null
        val iter = dayTx.iterator()
        // Slots held by reordered ids take dayTx rows in turn, and the rest stay put. For example,
        // [A, X, B] with dayTx [B, A] gives [B, X, A].
        storedDayTransactions.map { tx ->
            if (idSet.contains(tx.id)) iter.next() else tx
        }
    }
}
