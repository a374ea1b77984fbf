/*
 * Sorts transactions so the newest date comes first.
 */
package com.example.ui

import com.example.data.model.TransactionEntity

import java.util.Comparator

import kotlin.comparisons.compareValues

class TransactionDateDescendingComparator : Comparator<TransactionEntity> {
    override fun compare(a: TransactionEntity, b: TransactionEntity): Int {
        // Arguments are swapped: with a.date 5 and b.date 9 the result is positive, so a sorts
        // after b.
        return compareValues(b.date, a.date)
    }
}
