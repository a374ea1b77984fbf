/*
 * Orders hashtags with isPinned true ahead of false by comparing b against a.
 */
package com.example.data.repository

import com.example.data.remote.SupabaseHashtagDto

internal val PinnedDescendingHashtagComparator: Comparator<SupabaseHashtagDto> = Comparator { a, b -> compareValues(b.isPinned, a.isPinned) }
