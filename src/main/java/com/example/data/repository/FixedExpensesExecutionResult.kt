/*
 * Bundles inserted, skipped and total counts with a list of detail strings.
 */
package com.example.data.repository

data class FixedExpensesExecutionResult(
    val insertedCount: Int,
    val skippedCount: Int,
    val totalProcessed: Int,
    val details: List<String>
)
