/*
 * Sorts category expense slices by amount, largest first.
 */
package com.example.ui

import com.example.ui.components.CategoryExpenseSlice

internal class AmountDescendingComparator : Comparator<CategoryExpenseSlice> {
    /**
     * The arguments are swapped, so an amount of 5.0 sorts before 2.0.
     */
    override fun compare(a: CategoryExpenseSlice, b: CategoryExpenseSlice): Int =
        compareValues(b.amount, a.amount)
}
