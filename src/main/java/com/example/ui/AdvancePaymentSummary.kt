/*
 * Pairs a transaction with its settled and outstanding totals and the settlement transactions.
 */
package com.example.ui

import com.example.data.model.TransactionEntity

data class AdvancePaymentSummary(
    val original: TransactionEntity,
    val settledAmount: Double,
    val outstandingAmount: Double,
    val settlements: List<TransactionEntity> = emptyList()
)
