/*
 * Extends a place comparator: only when it returns 0 are places ordered by ascending id.
 */
package com.example.data.repository

import com.example.data.remote.SupabasePlaceDto

internal val PlaceIdComparator: (Comparator<SupabasePlaceDto>) -> Comparator<SupabasePlaceDto> = { previousComparator -> Comparator { a, b -> val comp = previousComparator.compare(a, b); if (comp != 0) comp else compareValues(a.id, b.id) } }
