/*
 * Callable that turns a chart category tap into a filter update made through the view model.
 */
package com.example.ui.screens.dashboard

import androidx.compose.runtime.State

import com.example.ui.MainViewModel
import com.example.ui.filters.FilterState

/** 圓環圖點選類別後的跳轉動作，依目前篩選狀態切換類別篩選（toggleCategoryFilter）。 */
internal class CategoryChartNavigation(
    private val viewModel: MainViewModel,
    private val filter: State<FilterState>
) : (String) -> Unit {
    override fun invoke(category: String) {
        // It reads filter.value at call time, so each tap toggles against the latest filter state.
        viewModel.updateFilters(toggleCategoryFilter(filter.value, category))
    }
}
