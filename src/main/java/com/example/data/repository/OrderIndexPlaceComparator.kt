/*
 * Extends a place comparator so that its ties fall back to ascending orderIndex, putting index 2
 * before 5.
 */
package com.example.data.repository

import com.example.data.remote.SupabasePlaceDto

internal val OrderIndexPlaceComparator: (Comparator<SupabasePlaceDto>) -> Comparator<SupabasePlaceDto> = { previousComparator -> Comparator { a, b -> val comp = previousComparator.compare(a, b); if (comp != 0) comp else compareValues(a.orderIndex, b.orderIndex) } }
