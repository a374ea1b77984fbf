/*
 * Builds one slice per category from positive, non-income, non-advance transactions, with its
 * summed amount, its share of their total and a color matched to the category list by lowercase
 * name, largest first.
 */
package com.example.ui

import com.example.data.model.CategoryEntity
import com.example.data.model.TransactionEntity
import com.example.ui.components.CategoryExpenseSlice
import com.example.ui.components.getCategoryColor
import java.util.Locale

fun monthlyCategorySlices(
    transactions: List<TransactionEntity>,
    categories: List<CategoryEntity>
): List<CategoryExpenseSlice> {
    val expenses = transactions.filter { it.amount > 0 && !it.isIncome && !it.isAdvance }
    val totalExpense = expenses.sumOf { it.amount }
    // An empty or zero total yields no slices and keeps the division below from dividing by zero.
    if (totalExpense <= 0.0) return emptyList()

    val expensesByCategory = expenses.groupBy { it.category }
    val categoryColorMap = categories.associate { it.name.lowercase(Locale.ROOT) to it.colorHex }
    return expensesByCategory.map { (categoryName, categoryExpenses) ->
        val categoryTotal = categoryExpenses.sumOf { it.amount }
        CategoryExpenseSlice(
            categoryName = categoryName,
            amount = categoryTotal,
            percentage = (categoryTotal / totalExpense).toFloat(),
            color = getCategoryColor(categoryColorMap[categoryName.lowercase(Locale.ROOT)], categoryName)
        )
    }.sortedByDescending { it.amount }
}
