/*
 * Runs the wrapped comparator first, and only on a tie orders categories by ascending id.
 */
package com.example.data.repository

import com.example.data.model.CategoryEntity

internal class CategoryThenIdComparator<T>(private val first: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val cmp1 = first.compare(a, b)
        if (cmp1 != 0) return cmp1
        return compareValues((a as CategoryEntity).id, (b as CategoryEntity).id)
    }
}
