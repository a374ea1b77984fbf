/*
 * Enumerates analytics filters for expense, income or both, each with its display label.
 */
package com.example.ui.screens.ledger

enum class AnalyticsTypeFilter(val label: String) {
    ALL("全部"),
    EXPENSE("支出"),
    INCOME("收入")
}
