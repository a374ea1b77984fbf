package com.example.ui.screens.quickadd

/** The amounts to save for an edited row, resolved from its typed (currency, amount, rate) — the mirror of [FxQuickAddAmounts] for the edit sheet. */
data class FxEditAmounts(val amountTwd: Double, val discountTwd: Double, val origAmount: Double?, val origCurrency: String?, val fxRate: Double?, val fxSource: String?)
