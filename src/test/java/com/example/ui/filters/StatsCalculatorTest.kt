/*
 * Checks StatsCalculator.calculate and yearly on one fixed set of rows with today pinned, so the
 * default FilterState period keeps the 05/10 rows and drops the 04/30 one. The rows hold an
 * ordinary expense with a discount, a fixed one tagged #Fix Expense, income, a pending advance of
 * 100 and two settlements of it. The assertions trace how each FilterState switch moves the
 * expense, balance, savings rate and category totals.
 */
package com.example.ui.filters

import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StatsCalculatorTest {
    private val today = "2024/05/15"

    /**
     * Month and year are cut from the date text, so each row stays consistent with its date.
     */
    private fun tx(item: String, amount: Double, date: String = "2024/05/10", category: String = "Food") =
        TransactionEntity(date = date, place = "全家", category = category, item = item, amount = amount,
            month = date.substring(5, 7).toInt(), year = date.take(4).toInt())

    /**
     * Kept in its own field so the settlement rows can link to its uuid.
     */
    private val advance = tx("代墊", 100.0).copy(isAdvance = true, advanceStatus = "PENDING")
    private val rows = listOf(
        tx("午餐", 80.0).copy(discountAmount = 20.0),
        tx("房租", 300.0, category = "Living").copy(hashtag = "#Fix Expense"),
        tx("薪水", 1000.0, category = "收入"),
        advance,
        // Settlements count by size, from any date, and never on their own.
        tx("收回", -30.0, date = "2024/01/02").copy(linkedAdvanceUuid = advance.uuid),
        tx("收回", 50.0).copy(linkedAdvanceUuid = advance.uuid),
        tx("上月", 999.0, date = "2024/04/30"),
    )

    @Test fun totalsForThePeriod() {
        val s = StatsCalculator.calculate(rows, FilterState(), today = today)
        // Settlements and the out-of-period row are left out of the listed transactions.
        assertEquals(listOf("午餐", "房租", "薪水", "代墊"), s.transactions.map { it.item })
        // Paid is 80 + 300 = 380; the 300 is fixed through its tag, leaving 80 as daily.
        assertEquals(380.0, s.paidExpense, 0.0)
        assertEquals(300.0, s.fixedExpense, 0.0)
        assertEquals(80.0, s.dailyExpense, 0.0)
        assertEquals(20.0, s.discount, 0.0)
        // Settled is 30 + 50 = 80 by size, so 100 - 80 = 20 is outstanding.
        assertEquals(20.0, s.outstanding, 0.0)
        assertEquals(80.0, s.advances.single().settledAmount, 0.0)
        // Expense is paid 380 + outstanding 20 = 400; balance is 1000 - 400 = 600; the savings
        // rate is 600 / 1000, given as 60 percent.
        assertEquals(400.0, s.expense, 0.0)
        assertEquals(1000.0, s.income, 0.0)
        assertEquals(600.0, s.balance, 0.0)
        assertEquals(60.0, s.savingsRate, 1e-9)
        // Food holds lunch's 80 plus the advance's outstanding 20.
        assertEquals(mapOf("Food" to 100.0, "Living" to 300.0), s.categories)
    }

    @Test fun formulaSwitchesChangeWhatTheExpenseCounts() {
        val base = FilterState()
        // Not deducting the discount adds its 20 back, giving 420.
        assertEquals(420.0, StatsCalculator.calculate(rows, base.copy(deductDiscount = false), today = today).expense, 0.0)
        // Dropping the advance removes its 20, giving 380.
        assertEquals(380.0, StatsCalculator.calculate(rows, base.copy(includeAdvance = false), today = today).expense, 0.0)
        val noFixed = StatsCalculator.calculate(rows, base.copy(excludeFixed = true), today = today)
        // Without the fixed row, expense is 80 + 20 = 100.
        assertEquals(100.0, noFixed.expense, 0.0)
        // The split stays on all ordinary expenses.
        assertEquals(300.0, noFixed.fixedExpense, 0.0)
        // A recurring item of the same user, item and place also marks a row fixed.
        val recurring = listOf(RecurringTransactionEntity(item = " 午餐", place = "全家", category = "Food", amount = 80.0))
        // The leading space in " 午餐" still matches, so lunch's 80 joins the 300 as fixed.
        assertEquals(380.0, StatsCalculator.calculate(rows, base, recurring, today).fixedExpense, 0.0)
    }

    @Test fun overpaidAdvanceClampsToZeroAndIncomeViewGroupsIncome() {
        // Settled 280 exceeds 100, so outstanding is 0 instead of -180, and Food holds lunch's 80
        // alone.
        val paidTwice = rows + tx("收回", 200.0).copy(linkedAdvanceUuid = advance.uuid)
        val s = StatsCalculator.calculate(paidTwice, FilterState(), today = today)
        assertEquals(0.0, s.outstanding, 0.0)
        assertTrue("Food" to 80.0 in s.categories.toList())
        val income = StatsCalculator.calculate(rows, FilterState(type = FlowType.INCOME), today = today)
        // The income view groups only income categories and counts no expense.
        assertEquals(mapOf("收入" to 1000.0), income.categories)
        assertEquals(0.0, income.expense, 0.0)
    }

    @Test fun invalidCustomRangeMatchesNothingAndZeroIncomeGivesZeroRate() {
        val inverted = FilterState(TimePreset.CUSTOM, customStart = "2024/05/31", customEnd = "2024/05/01")
        // A start after the end filters out every row rather than being swapped.
        assertTrue(StatsCalculator.calculate(rows, inverted, today = today).transactions.isEmpty())
        val noIncome = StatsCalculator.calculate(rows.filter { it.category != "收入" }, FilterState(), today = today)
        // With no income the rate is 0 rather than a division by zero.
        assertEquals(0.0, noIncome.savingsRate, 0.0)
    }

    @Test fun yearlyGivesTwelveMonthsRegardlessOfThePreset() {
        // The LAST_YEAR preset is ignored, and 2024 is read month by month.
        val months = StatsCalculator.yearly(rows, FilterState(TimePreset.LAST_YEAR), 2024, today = today)
        assertEquals(12, months.size)
        // Index 3 is April, holding the 999 row; the January settlement adds nothing to index 0.
        assertEquals(999.0, months[3].expense, 0.0)
        assertEquals(400.0, months[4].expense, 0.0)
        assertEquals(0.0, months[0].expense, 0.0)
    }
}
