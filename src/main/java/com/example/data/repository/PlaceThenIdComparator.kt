/*
 * Defers to the wrapped comparator and falls back to ascending place id when it returns zero.
 */
package com.example.data.repository

import com.example.data.model.PlaceEntity

internal class PlaceThenIdComparator<T>(private val first: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val cmp1 = first.compare(a, b)
        if (cmp1 != 0) return cmp1
        return compareValues((a as PlaceEntity).id, (b as PlaceEntity).id)
    }
}
