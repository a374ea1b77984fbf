/*
 * Orders places with isPinned true ahead of false by comparing b against a.
 */
package com.example.data.repository

import com.example.data.remote.SupabasePlaceDto

internal val PinnedDescendingPlaceComparatorAlt: Comparator<SupabasePlaceDto> = Comparator { a, b -> compareValues(b.isPinned, a.isPinned) }
