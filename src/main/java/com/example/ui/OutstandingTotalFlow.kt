package com.example.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Derives the grand outstanding total by summing the outstanding amounts of each emitted list. */
class OutstandingTotalFlow(
    private val upstream: Flow<List<AdvancePaymentSummary>>,
) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // One total per upstream list. An empty list gives 0.0, and outstanding amounts of 40.0
        // and 0.0 give 40.0.
        upstream.collect { summaries -> collector.emit(summaries.sumOf { it.outstandingAmount }) }
    }
}
