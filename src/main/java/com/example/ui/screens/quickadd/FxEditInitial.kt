package com.example.ui.screens.quickadd

/** FX shape a row was opened with: is it a foreign-currency row, and its raw original amounts. */
data class FxEditInitial(
    val isFxRow: Boolean,
    val currency: String,
    val rate: Double?,
    val discount: Double,        // stored discount, converted to orig currency for a FX row
    val amountText: String,      // gross raw field text (orig, or TWD if none)
    val discountText: String,    // discount raw field text ("" if none)
)
