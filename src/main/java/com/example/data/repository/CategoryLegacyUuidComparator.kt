/*
 * Wraps another comparator and breaks its ties between category entities by checking whether each
 * uuid starts with one of a fixed set of prefixes; matching entries sort first.
 */
package com.example.data.repository

import com.example.data.model.CategoryEntity

internal class CategoryLegacyUuidComparator<T>(private val first: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val cmp1 = first.compare(a, b)
        if (cmp1 != 0) return cmp1
        
        // Both items are cast to CategoryEntity, so any other element type throws here once the
        // wrapped comparator reports a tie.
        val aLegacy = (a as CategoryEntity).uuid.let { u ->
            u.startsWith("bdb67286") || u.startsWith("822a92fb") || u.startsWith("cbec48cb") || 
            u.startsWith("d0a559a5") || u.startsWith("088dee87") || u.startsWith("bb5f7780")
        }
        val bLegacy = (b as CategoryEntity).uuid.let { u ->
            u.startsWith("bdb67286") || u.startsWith("822a92fb") || u.startsWith("cbec48cb") || 
            u.startsWith("d0a559a5") || u.startsWith("088dee87") || u.startsWith("bb5f7780")
        }
        // Descending: legacy uuids sort first
        return compareValues(bLegacy, aLegacy)
    }
}
