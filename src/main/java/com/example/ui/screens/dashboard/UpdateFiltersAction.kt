/*
 * Wraps the view model's updateFilters as a (FilterState) -> Unit function value and passes each
 * new state through unchanged.
 */
package com.example.ui.screens.dashboard

import com.example.ui.MainViewModel
import com.example.ui.filters.FilterState

/** 透過 viewModel.updateFilters 寫入新的篩選狀態。 */
internal class UpdateFiltersAction(
    private val viewModel: MainViewModel
) : (FilterState) -> Unit {
    override fun invoke(filterState: FilterState) {
        viewModel.updateFilters(filterState)
    }
}
