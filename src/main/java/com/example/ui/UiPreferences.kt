package com.example.ui

/**
 * 画面ユーザーが好きなように見た目をカスタマイズできるようにするための設定データです。
 */
data class UiPreferences(
    val quickAddShowPlaces: Boolean = true,
    val quickAddShowTags: Boolean = true,
    val quickAddShowNotes: Boolean = true,
    val quickAddShowDiscount: Boolean = true,
    val quickAddShowReimbursable: Boolean = true,
    val quickAddShowForeignCurrency: Boolean = true,

    val dashboardShowDailyExpense: Boolean = true,
    val dashboardShowFixedExpense: Boolean = true,
    val dashboardShowAdvanceExpense: Boolean = true,
    val dashboardShowDiscountExpense: Boolean = true,
    val dashboardShowTotalExpense: Boolean = true,
    val dashboardShowIncomeCard: Boolean = true,
    val dashboardShowBalanceCard: Boolean = true,
    val dashboardShowSavingsRateCard: Boolean = true,
    val dashboardShowCategoryChart: Boolean = true,
    val dashboardShowFullYearOverview: Boolean = true,
    val dashboardShowTopExpenses: Boolean = true,

    val ledgerSortOrder: LedgerSortOrder = LedgerSortOrder.DATE_DESC
)
