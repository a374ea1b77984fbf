package com.example.ui

import com.example.data.remote.AppUser
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each emitted user swaps in that user's saved filter state and clears the query.
 */
internal class UserFilterCollector(private val viewModel: MainViewModel) : FlowCollector<AppUser> {
    override suspend fun emit(user: AppUser) {
        // Load the saved filter state for the emitted user
        viewModel._filterState.value = viewModel.filterStore.load(user.id)
        // Reset the search query
        viewModel._searchQuery.value = ""
    }
}
