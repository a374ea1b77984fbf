/*
 * Collects the view model's filter, date, stats, search, hashtag, preference and category flows as
 * Compose state. It passes them to FilterPanel with tags mapped to FilterTagOption values and
 * category names reduced to a distinct list.
 */
package com.example.ui.filters

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.example.ui.MainViewModel

@Composable
fun FilterPanelHost(
    viewModel: MainViewModel,
    title: String,
    withSearch: Boolean,
    modifier: Modifier = Modifier
) {
    val filter by viewModel.filterState.collectAsState()
    val today by viewModel.referenceDate.collectAsState()
    val stats by viewModel.financeStats.collectAsState()
    val search by viewModel.searchQuery.collectAsState()
    val tags by viewModel.hashtagStats.collectAsState()
    val preferences by viewModel.uiPreferences.collectAsState()
    val categories by viewModel.allCategories.collectAsState()

    val tagOptions = remember(tags) { tags.map { FilterTagOption(it.tag, it.count) } }
    // Duplicate category names collapse to one entry, keeping first-seen order.
    val categoryOptions = remember(categories) { categories.map { it.name }.distinct() }
    // Remembering per view model gives FilterPanel the same callback instances across
    // recompositions instead of new method references.
    val handleFilterChange = remember(viewModel) { viewModel::updateFilters }
    val handleSearchChange = remember(viewModel) { viewModel::setSearchQuery }

    // transactionCount is the size of the stats transaction list. When withSearch is false the
    // query goes in as null, but the search callback is still supplied.
    FilterPanel(
        title = title,
        filter = filter,
        today = today,
        transactionCount = stats.transactions.size,
        tagOptions = tagOptions,
        showTagFilter = preferences.quickAddShowTags,
        onFilterChange = handleFilterChange,
        modifier = modifier,
        searchQuery = if (withSearch) search else null,
        onSearchChange = handleSearchChange,
        categories = categoryOptions
    )
}
