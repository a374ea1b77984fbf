package com.example.ui.screens.dashboard

/** 綜合檢視中可展開的明細種類。 */
enum class OverviewDetail { DISCOUNT, ADVANCES, FIXED, INCOME, TRANSACTIONS }
