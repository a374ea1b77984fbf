package com.example.ui.screens.ledger

import com.example.ui.MainViewModel
import com.example.ui.UiPreferences

// Tapping a row's category or place narrows the shared filter to it (the hashtag goes through
// MainViewModel.setFilterHashtag).
fun MainViewModel.jumpToCategory(category: String) = updateFilters(filterState.value.copy(category = category))

fun MainViewModel.jumpToPlace(place: String) = updateFilters(filterState.value.copy(place = place))

// A row's place and hashtag labels show while quick add records places or tags.
val UiPreferences.showLedgerMetaLabels: Boolean
    get() = quickAddShowPlaces || quickAddShowTags
