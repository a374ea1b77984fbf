/*
 * Puts hashtags whose uuid has the fixed prefix ahead of the rest; two matching or two
 * non-matching ones compare equal.
 */
package com.example.data.repository

import com.example.data.model.HashtagEntity

internal class HashtagPrefixDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aPrefix = (a as HashtagEntity).uuid.startsWith("a0970003-")
        val bPrefix = (b as HashtagEntity).uuid.startsWith("a0970003-")
        return compareValues(bPrefix, aPrefix)
    }
}
