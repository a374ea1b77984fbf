/*
 * Holds one category's expense amount, share and display color.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.Color

data class CategoryExpenseSlice(
    val categoryName: String,
    val amount: Double,
    val percentage: Float,
    val color: Color
)
