/*
 * Holds a transaction paired with an amount attributed to it.
 */
package com.example.ui.filters

import com.example.data.model.TransactionEntity

data class ExpenseContribution(
    val transaction: TransactionEntity,
    val amount: Double
)
