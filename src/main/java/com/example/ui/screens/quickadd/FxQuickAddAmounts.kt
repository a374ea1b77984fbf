/*
 * Bundles a TWD amount and discount with optional original currency, amount, rate and source.
 */
package com.example.ui.screens.quickadd

data class FxQuickAddAmounts(
    val amountTwd: Double,
    val discountTwd: Double,
    val origAmount: Double?,
    val origCurrency: String?,
    val fxRate: Double?,
    val fxSource: String?,
)
