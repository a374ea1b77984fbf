/*
 * Turns a list of transactions into FinanceStats for one filter. calculate narrows the list by
 * date range, place, category, tag and flow type, pairs each outgoing advance with its linked
 * settlement rows, then totals income, expenses, discounts, fixed costs and per-category sums.
 * yearly reruns calculate once per month by forcing the MONTH preset, and isFixed decides which
 * ordinary expenses count as fixed. Settlement rows (those with a linked advance uuid) never enter
 * the filtered list; they only lower an advance's outstanding amount.
 */
package com.example.ui.filters

import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity
import com.example.ui.AdvancePaymentSummary

object StatsCalculator {
    fun calculate(
        transactions: List<TransactionEntity>,
        filter: FilterState,
        recurring: List<RecurringTransactionEntity> = emptyList(),
        today: String = todayDate()
    ): FinanceStats {
        val range = filter.dateRange(today)
        // A CUSTOM preset whose range resolves to null empties the result, while a null range for
        // any other preset means no date limit.
        val invalidCustomRange = filter.timePreset == TimePreset.CUSTOM && range == null
        // Dates are compared as strings, so bounds and transaction dates need a format that sorts
        // the same way as time; incoming advances are always dropped.
        val filtered = transactions.filter { transaction ->
            !invalidCustomRange &&
                transaction.linkedAdvanceUuid.isBlank() &&
                (range == null || transaction.date >= range.first && transaction.date <= range.second) &&
                (filter.place == null || transaction.place == filter.place) &&
                (filter.category == null || transaction.category == filter.category) &&
                (filter.tag == null || transaction.hashtag.contains(filter.tag)) &&
                !(transaction.isAdvance && transaction.isIncome) &&
                when (filter.type) {
                    FlowType.ALL -> true
                    FlowType.EXPENSE -> !transaction.isIncome
                    FlowType.INCOME -> transaction.isIncome
                }
        }
        // Built from the unfiltered list, so a settlement dated outside the selected range or
        // failing other filters still reduces its advance; keying by user as well as uuid keeps
        // equal uuids of different users apart.
        val childrenByAdvance = transactions
            .filter { it.linkedAdvanceUuid.isNotBlank() }
            .groupBy { it.userId to it.linkedAdvanceUuid }
        val advances = filtered
            .filter { it.isAdvance && !it.isIncome }
            .map { advance ->
                val settlements = if (advance.uuid.isBlank()) emptyList()
                else childrenByAdvance[advance.userId to advance.uuid].orEmpty()
                // Example: an advance of 100 with settlements -30 and -50 gives paid 80 and
                // outstanding 20; overpaying clamps outstanding to 0 rather than going negative.
                val paid = settlements.sumOf { kotlin.math.abs(it.amount) }
                AdvancePaymentSummary(
                    original = advance,
                    settledAmount = paid,
                    outstandingAmount = (advance.amount - paid).coerceAtLeast(0.0),
                    settlements = settlements
                )
            }
        val ordinaryExpenses = filtered.filter { !it.isIncome && !it.isAdvance }
        // Ignores excludeFixed, so dailyExpense = paidExpense - fixedExpense stays consistent.
        val paidExpense = ordinaryExpenses.sumOf { it.amount }
        val fixedTransactions = ordinaryExpenses.filter { isFixed(it, recurring) }
        val fixedExpense = fixedTransactions.sumOf { it.amount }
        // excludeFixed affects only discount, expense, balance and category totals, not
        // paidExpense or fixedExpense.
        val visibleExpense = if (filter.excludeFixed) ordinaryExpenses.filter { !isFixed(it, recurring) } else ordinaryExpenses
        val discount = visibleExpense.filter { it.discountAmount > 0.0 }.sumOf { it.discountAmount }
        val outstanding = advances.sumOf { it.outstandingAmount }
        val expenseEntries = visibleExpense.map {
            // With deductDiscount off the discount is added back, so amount 90 with discount 10
            // contributes 100; an advance adds only its unpaid remainder, and only when
            // includeAdvance is set.
            ExpenseContribution(it, it.amount + if (filter.deductDiscount) 0.0 else it.discountAmount)
        } + if (filter.includeAdvance) advances.map {
            ExpenseContribution(it.original, it.outstandingAmount)
        } else emptyList()
        // abs makes income positive whatever sign it is stored with.
        val salary = filtered.filter { it.isIncome && !it.isAdvance }.sumOf { kotlin.math.abs(it.amount) }
        val expense = expenseEntries.sumOf { it.amount }
        val balance = salary - expense
        // Income view totals income per category; otherwise expense contributions are grouped,
        // skipping zero ones such as fully settled advances.
        val categories = if (filter.type == FlowType.INCOME) {
            filtered
                .filter { it.isIncome && !it.isAdvance }
                .groupBy { it.category }
                .mapValues { (_, entries) -> entries.sumOf { kotlin.math.abs(it.amount) } }
        } else {
            expenseEntries
                .filter { it.amount > 0.0 }
                .groupBy { it.transaction.category }
                .mapValues { (_, entries) -> entries.sumOf { it.amount } }
        }
        // savingsRate is balance as a percent of salary. Example: salary 1000, expense 800 gives
        // 20. With zero salary it is 0.
        return FinanceStats(
            transactions = filtered,
            expenses = expenseEntries,
            income = salary,
            paidExpense = paidExpense,
            discount = discount,
            outstanding = outstanding,
            expense = expense,
            balance = balance,
            savingsRate = if (salary > 0.0) balance / salary * 100.0 else 0.0,
            discountTransactions = visibleExpense.filter { it.discountAmount > 0.0 },
            advances = advances,
            categories = categories,
            fixedExpense = fixedExpense,
            dailyExpense = paidExpense - fixedExpense,
            fixedTransactions = fixedTransactions
        )
    }

    fun yearly(
        transactions: List<TransactionEntity>,
        filter: FilterState,
        year: Int,
        recurring: List<RecurringTransactionEntity> = emptyList(),
        today: String = todayDate()
    ): List<FinanceStats> {
        // Throws IllegalArgumentException for years outside 1..9999.
        require(year in 1..9999)
        // Index 0 holds January; every other filter field, such as place or excludeFixed, carries
        // over unchanged.
        return (1..12).map { month ->
            calculate(
                transactions,
                filter.copy(
                    timePreset = TimePreset.MONTH,
                    selectedYear = year,
                    selectedMonth = month
                ),
                recurring,
                today
            )
        }
    }

    // Fixed when tagged as a fixed expense or matching a recurring entry of the same user by item and place.
    internal fun isFixed(
        transaction: TransactionEntity,
        recurring: List<RecurringTransactionEntity>
    ): Boolean =
        transaction.hashtag.contains("Fix Expense", ignoreCase = true) ||
            transaction.hashtag.contains("固定支出") ||
            recurring.any {
                // Item and place match after trimming and ignoring case, so " Rent" equals "rent".
                it.userId == transaction.userId &&
                    it.item.trim().equals(transaction.item.trim(), ignoreCase = true) &&
                    it.place.trim().equals(transaction.place.trim(), ignoreCase = true)
            }
}
