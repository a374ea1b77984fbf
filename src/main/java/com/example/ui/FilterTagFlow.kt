package com.example.ui

import com.example.ui.filters.FilterState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Collects each [FilterState] from [upstream] and re-emits its [FilterState.tag]. */
class FilterTagFlow(
    private val upstream: Flow<FilterState>,
) : Flow<String?> {
    /**
     * Each collect call collects upstream anew and emits one tag per state, including repeated
     * tags.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { state -> collector.emit(state.tag) }
    }
}
