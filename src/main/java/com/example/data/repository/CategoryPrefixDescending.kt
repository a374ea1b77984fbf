/*
 * Puts categories whose uuid has the fixed prefix first. If only a matches, compareValues(false,
 * true) is negative, so a sorts earlier.
 */
package com.example.data.repository

import com.example.data.model.CategoryEntity

internal class CategoryPrefixDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aPrefix = (a as CategoryEntity).uuid.startsWith("a0970001-")
        val bPrefix = (b as CategoryEntity).uuid.startsWith("a0970001-")
        return compareValues(bPrefix, aPrefix)
    }
}
