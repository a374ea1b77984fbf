/*
 * Rebuilds, on each upstream emission, a summary for every settled master advance (one with an
 * empty linkedAdvanceUuid), attaching its uuid-linked transactions newest first and ordering the
 * masters newest first.
 */
package com.example.ui

import com.example.data.model.TransactionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.abs

/** Fully-settled advances flow, newest first. */
class SettledAdvancesFlow(
    private val upstream: Flow<List<TransactionEntity>>,
) : Flow<List<AdvancePaymentSummary>> {
    override suspend fun collect(collector: FlowCollector<List<AdvancePaymentSummary>>) {
        upstream.collect { txns ->
            val settledMaster = txns.filter { it.isAdvance && it.linkedAdvanceUuid.isEmpty() && it.advanceStatus == "SETTLED" }
            val result = settledMaster.map { master ->
                val settlements = txns.filter { it.linkedAdvanceUuid == master.uuid }
                    .sortedByDescending { it.timestamp }
                val settledTotal = settlements.sumOf { abs(it.amount) }
                // Outstanding is fixed at 0.0 whatever the totals are: a 100.0 master with one
                // settlement of -40 still shows 40 settled and nothing outstanding.
                AdvancePaymentSummary(master, settledTotal, 0.0, settlements)
            }.sortedByDescending { it.original.timestamp }
            collector.emit(result)
        }
    }
}
