/*
 * Puts places whose uuid has the fixed prefix ahead of the rest; two matching or two non-matching
 * ones compare equal.
 */
package com.example.data.repository

import com.example.data.model.PlaceEntity

internal class PlacePrefixDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aPrefix = (a as PlaceEntity).uuid.startsWith("a0970002-")
        val bPrefix = (b as PlaceEntity).uuid.startsWith("a0970002-")
        return compareValues(bPrefix, aPrefix)
    }
}
