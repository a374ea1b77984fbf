/*
 * Keeps only the rows whose year and month both equal the selected year and month.
 */
package com.example.ui

import com.example.data.model.TransactionEntity

internal val dashboardTransactions: suspend (List<TransactionEntity>, Int, Int) -> List<TransactionEntity> = { rows, selectedYear, selectedMonth ->
            rows.filter { it.year == selectedYear && it.month == selectedMonth }
        }
