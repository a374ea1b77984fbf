/*
 * Reverses the natural order of date by passing the second entity's date first to compareValues,
 * so later dates sort earlier.
 */
package com.example.ui.components

import com.example.data.model.TransactionEntity

/**
 * Orders transactions by date, newest first.
 */
class TransactionDateDescendingComparator : Comparator<TransactionEntity> {
    override fun compare(
        firstEntity: TransactionEntity,
        secondEntity: TransactionEntity
    ): Int {
        return compareValues(secondEntity.date, firstEntity.date)
    }
}
