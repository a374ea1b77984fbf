/*
 * Draws the dashboard's summary sections from precomputed FinanceStats and the current
 * FilterState: expense and balance card grids, top-transaction rows, a category donut with a
 * legend, a twelve-month bar chart and detail-sheet cells. None of these composables keeps data of
 * its own beyond scroll positions. Selections and toggles leave through callbacks such as
 * onFilterChange, onCategoryClick and onMonthChange, and the caller redraws with the new values.
 * Summary cards are built as lists of composable lambdas, which CardGrid lays out, and
 * DashboardWidgetWrapper wraps each card for edit-mode remove and restore. Money figures pass
 * through formatCurrency, so they show in whole dollars.
 */
package com.example.ui.screens.dashboard

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.model.TransactionEntity
import com.example.ui.components.CategoryIconBadge
import com.example.ui.components.formatCurrency
import com.example.ui.components.getCategoryColor
import com.example.ui.filters.FilterState
import com.example.ui.filters.FinanceStats
import com.example.ui.filters.FlowType
import com.example.ui.theme.ExpenseRed
import com.example.ui.theme.IncomeGreen
import java.util.Locale

/** One summary card; in edit mode the wrapper adds the remove (or, when [hidden], restore) badge. */
@Composable
private fun SummaryCard(
    widget: DashboardWidget,
    value: String,
    valueColor: Color,
    hidden: Boolean,
    onRemove: (DashboardWidget) -> Unit,
    onRestore: (DashboardWidget) -> Unit,
    onClick: (() -> Unit)? = null,
    footnote: String? = null,
) {
    // widget.ordinal is passed as the wrapper's index, so reordering the DashboardWidget entries
    // changes the index that each card receives.
    DashboardWidgetWrapper(onRemove = { onRemove(widget) }, index = widget.ordinal, hidden = hidden, onRestore = { onRestore(widget) }) {
        // A null onClick disables the Surface and passes a no-op lambda, so a card without a
        // destination does not react to taps.
        Surface(
            onClick = onClick ?: {},
            enabled = onClick != null,
            modifier = Modifier.fillMaxWidth().testTag("card_${widget.name}"),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A trailing 卡 is stripped from the label. Labels without it pass through
                // unchanged.
                Text(widget.label.removeSuffix("卡"), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(value, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold), color = valueColor)
                // The footnote line is drawn only when a footnote is given; currently only the
                // balance card passes one.
                footnote?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
        }
    }
}

/** Lays the cards out two to a row. */
@Composable
private fun CardGrid(cards: List<@Composable () -> Unit>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // chunked(2) yields pairs, and an odd last card comes as a one-item list. For example,
        // five cards make rows of 2, 2 and 1.
        cards.chunked(2).forEach { pair ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                pair.forEach { card -> Box(Modifier.weight(1f)) { card() } }
                // An empty weighted Box fills the missing slot, so a lone last card keeps half the
                // width instead of stretching across the row.
                if (pair.size == 1) Box(Modifier.weight(1f))
            }
        }
    }
}

/**
 * Expense cards: daily (flexible), fixed, outstanding advances, discounts and the total. With
 * [showFormula] the pills above them switch what the total counts.
 */
@Composable
internal fun ExpenseFormulaCards(
    stats: FinanceStats,
    filter: FilterState,
    onOpenDiscount: () -> Unit,
    onOpenAdvances: () -> Unit,
    onFilterChange: (FilterState) -> Unit,
    showFormula: Boolean = false,
    onOpenFixed: () -> Unit = {},
    showAdvance: Boolean = true,
    showDiscount: Boolean = true,
    showDaily: Boolean = true,
    showFixed: Boolean = true,
    showTotal: Boolean = true,
    onRemove: (DashboardWidget) -> Unit = {},
    onRestore: (DashboardWidget) -> Unit = {},
    restoredOnly: Boolean = false,
) {
    // The show flags decide which cards exist and in what order: daily, fixed, advance, discount,
    // total. Only fixed, advance and discount get an onClick, so the daily and total cards render
    // disabled.
    val cards = buildList<@Composable () -> Unit> {
        if (showDaily) add { SummaryCard(DashboardWidget.DAILY, formatCurrency(stats.dailyExpense), ExpenseRed, restoredOnly, onRemove, onRestore) }
        if (showFixed) add { SummaryCard(DashboardWidget.FIXED, formatCurrency(stats.fixedExpense), ExpenseRed, restoredOnly, onRemove, onRestore, onOpenFixed) }
        if (showAdvance) add { SummaryCard(DashboardWidget.ADVANCE, formatCurrency(stats.outstanding), ExpenseRed, restoredOnly, onRemove, onRestore, onOpenAdvances) }
        // Discount is the only expense card drawn in income green.
        if (showDiscount) add { SummaryCard(DashboardWidget.DISCOUNT, formatCurrency(stats.discount), IncomeGreen, restoredOnly, onRemove, onRestore, onOpenDiscount) }
        if (showTotal) add { SummaryCard(DashboardWidget.TOTAL, formatCurrency(stats.expense), ExpenseRed, restoredOnly, onRemove, onRestore) }
    }
    // When every show flag is false, the function returns with nothing drawn, not even the formula
    // pills.
    if (cards.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The pills are left out in restoredOnly mode, where every card is passed as hidden and
        // gets the restore badge.
        if (showFormula && !restoredOnly) {
            // Each pill flips one Boolean in a copied filter. Its chip is selected while that
            // Boolean is true and shows the matching on or off text.
            val pills = listOf(
                FormulaPill("扣除折扣", "不扣折扣", filter.deductDiscount, "pill_discount") { onFilterChange(filter.copy(deductDiscount = !filter.deductDiscount)) },
                FormulaPill("排除固定支出", "含固定支出", filter.excludeFixed, "pill_fixed") { onFilterChange(filter.copy(excludeFixed = !filter.excludeFixed)) },
                FormulaPill("含代墊款", "不含代墊款", filter.includeAdvance, "pill_advance") { onFilterChange(filter.copy(includeAdvance = !filter.includeAdvance)) },
            )
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                pills.forEach { pill ->
                    FilterChip(
                        selected = pill.on,
                        onClick = pill.onToggle,
                        label = { Text(if (pill.on) pill.onText else pill.offText) },
                        modifier = Modifier.testTag(pill.tag)
                    )
                }
            }
        }
        CardGrid(cards)
    }
}

/** Income and balance cards; the savings rate is shown under the balance. */
@Composable
internal fun BalanceFormulaCards(
    stats: FinanceStats,
    showIncome: Boolean,
    showBalance: Boolean,
    showSavingsRate: Boolean,
    onOpenIncome: () -> Unit = {},
    onRemove: (DashboardWidget) -> Unit = {},
    onRestore: (DashboardWidget) -> Unit = {},
    restoredOnly: Boolean = false,
) {
    // Follows the same pattern as the expense cards. Income opens through onOpenIncome, and
    // balance has no click action.
    val cards = buildList<@Composable () -> Unit> {
        if (showIncome) add { SummaryCard(DashboardWidget.INCOME, formatCurrency(stats.income), IncomeGreen, restoredOnly, onRemove, onRestore, onOpenIncome) }
        // Balance turns red only when strictly negative, so zero stays green. Locale.US fixes the
        // decimal point, and the footnote rounds to one decimal with a literal percent sign, e.g.
        // savingsRate 12.34 gives 儲蓄率 12.3%.
        if (showBalance) add {
            SummaryCard(
                DashboardWidget.BALANCE, formatCurrency(stats.balance), if (stats.balance < 0) ExpenseRed else IncomeGreen,
                restoredOnly, onRemove, onRestore,
                footnote = if (showSavingsRate) String.format(Locale.US, "儲蓄率 %.1f%%", stats.savingsRate) else null
            )
        }
    }
    // Unlike the expense cards, there is no early return here. With both flags off, CardGrid gets
    // an empty list and lays out an empty Column.
    CardGrid(cards)
}

/** A top-5 row: tap opens the transaction, long press toggles its category filter. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun OverviewTransactionRow(
    transaction: TransactionEntity,
    amount: Double,
    progressLabel: String,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onOpenLedger: (String?) -> Unit,
    showPlace: Boolean,
) {
    // combinedClickable sends a normal tap to onClick and a long press to onLongPress on the same
    // row.
    Row(
        modifier = Modifier.fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongPress)
            .padding(vertical = 6.dp)
            .testTag("top_row_${transaction.id}"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        CategoryIconBadge(transaction.category)
        Column(Modifier.weight(1f)) {
            Text(transaction.item, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // takeIf and ifBlank turn a hidden or blank place and a blank progress label into
            // null. listOfNotNull drops those nulls, so no separator ever surrounds an empty slot.
            val meta = listOfNotNull(transaction.date, transaction.category, transaction.place.takeIf { showPlace && it.isNotBlank() }, progressLabel.ifBlank { null })
            Text(meta.joinToString(" · "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The row's first hashtag opens the ledger filtered by it.
        transaction.tagsList.firstOrNull()?.let { tag ->
            TextButton(onClick = { onOpenLedger(tag) }) { Text(tag, style = MaterialTheme.typography.labelSmall) }
        }
        // The amount comes in as its own parameter rather than from the transaction, and it is
        // always drawn in expense red.
        Text(formatCurrency(amount), color = ExpenseRed, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold))
    }
}

/** Donut of the period's category totals with a legend; a tap on a slice or row toggles that category filter. */
@Composable
internal fun OverviewCategoryChart(
    stats: FinanceStats,
    filter: FilterState,
    onCategoryClick: (String) -> Unit,
    colors: Map<String, Long>,
) {
    // Sorting largest first makes the donut start with the biggest slice at twelve o'clock and
    // makes the legend list categories in the same order.
    val entries = stats.categories.entries.sortedByDescending { it.value }
    // total is the sum of all slices. Every sweep angle and legend percentage below is a share of
    // it.
    val total = entries.sumOf { it.value }
    // The colour map is looked up by the lowercased name, while getCategoryColor still receives
    // the name as written.
    fun colorOf(name: String) = getCategoryColor(colors[name.lowercase()], name)
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(if (filter.type == FlowType.INCOME) "收入類別分佈" else "支出類別分佈", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
            // A zero or negative total shows the empty message and returns from the Column only,
            // so the Surface and the title still draw. It also keeps the divisions by total below
            // from running.
            if (total <= 0.0) {
                EmptySmallState("目前篩選範圍內沒有資料。")
                return@Column
            }
            // pointerInput is keyed on entries, so the tap detector restarts with the new slices
            // whenever the sorted list changes.
            Canvas(
                Modifier.size(160.dp).align(Alignment.CenterHorizontally).testTag("category_donut")
                    .pointerInput(entries) { detectCategoryChartTaps(entries, total, onCategoryClick) }
            ) {
                // The ring spans the outer 40% of the radius, matching the tap detector.
                val ring = size.width * 0.2f
                // -90 degrees is twelve o'clock, and arcs run clockwise. For example, totals of
                // 300 and 100 give sweeps of 270 and 90, so the second arc starts at 180.
                var start = -90f
                entries.forEach { entry ->
                    val sweep = (entry.value / total * 360.0).toFloat()
                    // A stroke is centred on its path, so insetting the oval by half the ring
                    // width keeps the full ring inside the canvas.
                    drawArc(colorOf(entry.key), start, sweep, false, Offset(ring / 2, ring / 2), Size(size.width - ring, size.height - ring), style = Stroke(ring))
                    start += sweep
                }
            }
            entries.forEach { (name, value) ->
                val selected = filter.category.equals(name, ignoreCase = true)
                // clickable comes before background and padding in the chain, so the whole padded,
                // highlighted area responds to taps.
                Row(
                    Modifier.fillMaxWidth().clickable { onCategoryClick(name) }.testTag("category_row_$name")
                        .background(if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent, RoundedCornerShape(8.dp))
                        .padding(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Box(Modifier.size(10.dp).background(colorOf(name), RoundedCornerShape(5.dp)))
                    Text(name, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    // Percentages round to whole numbers, so the shares may not add up to exactly
                    // 100. For example, three equal slices each show 33%.
                    Text(String.format(Locale.US, "%.0f%%", value / total * 100), style = MaterialTheme.typography.labelSmall)
                    Text(formatCurrency(value), style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold))
                }
            }
        }
    }
}

/** Twelve monthly bars for [chartYear]; a tap on a bar picks the month whose figures are shown below. */
@Composable
internal fun OverviewYearChart(
    yearly: List<FinanceStats>,
    filter: FilterState,
    chartYear: Int,
    chartMonth: Int,
    onYearChange: (Int) -> Unit,
    onMonthChange: (Int) -> Unit,
) {
    // Takes one value per entry in yearly: income when the filter type is INCOME, and expense
    // otherwise, ALL included.
    val values = yearly.map { if (filter.type == FlowType.INCOME) it.income else it.expense }
    // Falls back to 1.0 when the list is empty or no value is above zero, so the bar-height
    // division below never divides by zero.
    val max = values.maxOrNull()?.takeIf { it > 0.0 } ?: 1.0
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${chartYear}年 全年度總覽", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                // These buttons only report chartYear minus or plus one. The caller must supply
                // the yearly stats for the new year.
                IconButton(onClick = { onYearChange(chartYear - 1) }, modifier = Modifier.testTag("year_prev")) { Icon(Icons.Filled.ChevronLeft, "上一年") }
                IconButton(onClick = { onYearChange(chartYear + 1) }, modifier = Modifier.testTag("year_next")) { Icon(Icons.Filled.ChevronRight, "下一年") }
            }
            Row(Modifier.fillMaxWidth().height(120.dp), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.SpaceBetween) {
                // The list index starts at 0, so month is i + 1. Twelve entries give months 1 to
                // 12.
                values.forEachIndexed { i, v ->
                    val month = i + 1
                    Column(Modifier.weight(1f).clickable { onMonthChange(month) }.testTag("year_bar_$month"), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Bar heights scale so that the largest month is 90 dp. For example, with
                        // a max of 2000, a month of 500 is 22.5 dp tall.
                        Box(
                            Modifier.width(12.dp).height((90 * v / max).dp)
                                .background(if (month == chartMonth) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline, RoundedCornerShape(3.dp))
                        )
                        Text("$month", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // getOrNull skips this line when chartMonth falls outside the list, e.g. 0 or a month
            // beyond those supplied.
            yearly.getOrNull(chartMonth - 1)?.let { m ->
                Text(
                    "${chartMonth}月 支出 ${formatCurrency(m.expense)} · 收入 ${formatCurrency(m.income)} · 結餘 ${formatCurrency(m.balance)}",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The year totals add up every entry for both expense and income, whatever the filter
            // type is.
            Text(
                "全年 支出 ${formatCurrency(yearly.sumOf { it.expense })} · 收入 ${formatCurrency(yearly.sumOf { it.income })}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * A centred, muted message for a section with nothing to show, such as the category chart when its
 * total is not above zero.
 */
@Composable
internal fun EmptySmallState(text: String) {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** The period's total for the transaction's category, shown under a detail row. */
internal fun FinanceStats.budgetSummaryFor(transaction: TransactionEntity): String? =
    categories[transaction.category]?.let { "${transaction.category} 本期合計 ${formatCurrency(it)}" }

/** A detail-sheet row; a tap highlights it and opens the transaction. */
@Composable
internal fun TransactionCell(
    transaction: TransactionEntity,
    onClick: () -> Unit,
    showCurrencyCode: Boolean,
    categoryBudgetSummary: String?,
    showLocation: Boolean,
    highlighted: Boolean,
    onHighlightStarted: () -> Unit,
) {
    // onHighlightStarted runs before onClick, so the highlight is reported before the transaction
    // opens.
    Surface(
        onClick = { onHighlightStarted(); onClick() },
        modifier = Modifier.fillMaxWidth().testTag("detail_row_${transaction.id}"),
        shape = RoundedCornerShape(12.dp),
        color = if (highlighted) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(Modifier.weight(1f)) {
                Text(transaction.item, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
                // Built the same way as the top-row meta line, but without a progress label. Place
                // appears only when showLocation is on and the place is not blank.
                val meta = listOfNotNull(transaction.date, transaction.category, transaction.place.takeIf { showLocation && it.isNotBlank() })
                Text(meta.joinToString(" · "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                categoryBudgetSummary?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
            }
            // The currency code and a trailing space appear only when showCurrencyCode is on and
            // origCurrency is not null. Otherwise the prefix is empty.
            val code = transaction.origCurrency?.takeIf { showCurrencyCode }?.let { "$it " } ?: ""
            // abs drops the sign, so colour alone shows the direction: green when isIncome is true
            // and red otherwise.
            Text(code + formatCurrency(kotlin.math.abs(transaction.amount)), color = if (transaction.isIncome) IncomeGreen else ExpenseRed, fontWeight = FontWeight.Bold)
        }
    }
}
