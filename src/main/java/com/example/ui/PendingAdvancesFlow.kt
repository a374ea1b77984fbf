/*
 * Rebuilds, on each upstream emission, a summary for every pending master advance (one with an
 * empty linkedAdvanceUuid), gathering the transactions linked to it by uuid; masters and
 * settlements are ordered newest first.
 */
package com.example.ui

import com.example.data.model.TransactionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.abs

/** Pending-advances flow, newest first. */
class PendingAdvancesFlow(
    private val upstream: Flow<List<TransactionEntity>>,
) : Flow<List<AdvancePaymentSummary>> {
    override suspend fun collect(collector: FlowCollector<List<AdvancePaymentSummary>>) {
        upstream.collect { txns ->
            val pendingMaster = txns.filter { it.isAdvance && it.linkedAdvanceUuid.isEmpty() && it.advanceStatus == "PENDING" }
            val result = pendingMaster.map { master ->
                val settlements = txns.filter { it.linkedAdvanceUuid == master.uuid }
                    .sortedByDescending { it.timestamp }
                val settledTotal = settlements.sumOf { abs(it.amount) }
                // Outstanding is clamped at zero: a 100.0 master with settlements of -60 and 50
                // gives 110 settled (absolute values) and 0.0 outstanding.
                AdvancePaymentSummary(master, settledTotal, (master.amount - settledTotal).coerceAtLeast(0.0), settlements)
            }.sortedByDescending { it.original.timestamp }
            collector.emit(result)
        }
    }
}
