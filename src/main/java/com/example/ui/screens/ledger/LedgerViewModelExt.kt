package com.example.ui.screens.ledger

import com.example.data.model.TransactionEntity
import com.example.ui.MainViewModel
import com.example.ui.UiPreferences
import java.util.WeakHashMap
import kotlinx.coroutines.flow.MutableStateFlow

// Tapping a row's category or place narrows the shared filter to it (the hashtag goes through
// MainViewModel.setFilterHashtag).
fun MainViewModel.jumpToCategory(category: String) = updateFilters(filterState.value.copy(category = category))

fun MainViewModel.jumpToPlace(place: String) = updateFilters(filterState.value.copy(place = place))

// The rows the ledger shows, one holder per view model; LedgerScreen clears it when it leaves.
private val visibleRows = WeakHashMap<MainViewModel, MutableStateFlow<List<TransactionEntity>?>>()

val MainViewModel.currentVisibleRows: MutableStateFlow<List<TransactionEntity>?>
    get() = synchronized(visibleRows) { visibleRows.getOrPut(this) { MutableStateFlow(null) } }

// A row's place and hashtag labels show while quick add records places or tags.
val UiPreferences.showLedgerMetaLabels: Boolean
    get() = quickAddShowPlaces || quickAddShowTags
