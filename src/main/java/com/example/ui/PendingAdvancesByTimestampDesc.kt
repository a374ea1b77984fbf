/*
 * Orders advance summaries by their original transaction's timestamp, newest first, by comparing
 * right against left.
 */
package com.example.ui

class PendingAdvancesByTimestampDesc : Comparator<AdvancePaymentSummary> {
    override fun compare(left: AdvancePaymentSummary, right: AdvancePaymentSummary): Int {
        return compareValues(right.original.timestamp, left.original.timestamp)
    }
}
