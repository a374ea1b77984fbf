/*
 * Orders transactions by date, newest first, by comparing right against left.
 */
package com.example.ui

import com.example.data.model.TransactionEntity

class PendingAdvancesByDateDesc : Comparator<TransactionEntity> {
    override fun compare(left: TransactionEntity, right: TransactionEntity): Int {
        return compareValues(right.date, left.date)
    }
}
