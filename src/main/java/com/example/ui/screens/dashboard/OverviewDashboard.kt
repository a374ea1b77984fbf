/*
 * Builds the finance overview dashboard from the view model's state flows. It derives the top
 * expenses, the yearly series and each card's visibility, then lays out a scrollable column of
 * summary cards, charts and a top-5 list. Cards are hidden and restored through setUiPreference
 * with withVisible. Edit mode is entered through the edit provider or the empty-state action, and
 * left through Back or the Done button; while it is on, tap actions are ignored and hidden cards
 * are listed with restore controls. Outside edit mode, taps set local state that opens a detail
 * sheet, an editor or a delete confirmation, drawn after the main Box.
 */
package com.example.ui.screens.dashboard

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.TransactionEntity
import com.example.ui.MainViewModel
import com.example.ui.filters.FilterPanelHost
import com.example.ui.filters.FilterState
import com.example.ui.screens.ledger.LedgerTransactionEditor
import com.example.ui.screens.ledger.TransactionDeleteConfirmation

/** Top-5排行：消費項目中排除例行固定支出、改看實際花費（柔性/大額）的項目 */
internal fun topExpenses(
    stats: com.example.ui.filters.FinanceStats,
    recurring: List<com.example.data.model.RecurringTransactionEntity>
) = stats.expenses
    .filter { it.amount > 0.0 && !com.example.ui.filters.StatsCalculator.isFixed(it.transaction, recurring) }
    .sortedByDescending { it.amount }
    .take(5)

/**
 * Tapping the category that is already filtered clears it to null, and matching ignores case; any
 * other category replaces the current one. For example, with the filter on "Food", passing "food"
 * clears it and passing "Rent" switches to Rent.
 */
internal fun toggleCategoryFilter(filter: FilterState, category: String): FilterState =
    filter.copy(category = if (filter.category.equals(category, ignoreCase = true)) null else category)

@Composable
fun OverviewDashboard(
    viewModel: MainViewModel,
    onNavigateToTransactions: (String?) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each flow is collected with collectAsState, so any new emission recomposes the whole
    // dashboard.
    val stats by viewModel.financeStats.collectAsState()
    val filter by viewModel.filterState.collectAsState()
    val today by viewModel.referenceDate.collectAsState()
    val allTx by viewModel.allTransactions.collectAsState()
    val allRecurring by viewModel.allRecurringTransactions.collectAsState()
    val prefs by viewModel.uiPreferences.collectAsState()
    val categories by viewModel.allCategories.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()
    val autoRecurringNotice by viewModel.autoRecurringNotice.collectAsState()

    val unsyncedCount by viewModel.unsyncedCount.collectAsState()
    val isSyncing by viewModel.isSyncing.collectAsState()

    // Only the initial value comes from today: the first four characters are parsed as the year
    // and characters five and six as the month. rememberSaveable keeps the user's chart choice
    // across recreation, and later changes to referenceDate do not move it.
    var chartYear by rememberSaveable { mutableStateOf(today.take(4).toInt()) }
    var chartMonth by rememberSaveable { mutableStateOf(today.substring(5, 7).toInt()) }
    // These dialog states use plain remember, so an open sheet, editor or confirmation is dropped
    // when the activity is recreated.
    var detail by remember { mutableStateOf<OverviewDetail?>(null) }
    var detailTransactionId by remember { mutableStateOf<Long?>(null) }
    var editing by remember { mutableStateOf<TransactionEntity?>(null) }
    var deleting by remember { mutableStateOf<TransactionEntity?>(null) }
    // 編輯模式：可移除、加回卡片；預設關閉
    var editMode by rememberSaveable { mutableStateOf(false) }
    // The handler is enabled only while edit mode is on, so Back leaves edit mode first and
    // otherwise falls through to normal navigation.
    BackHandler(editMode) { editMode = false }
    val hideCard: (DashboardWidget) -> Unit = { w -> viewModel.setUiPreference { it.withVisible(w, false) } }

    // 切換分類篩選：呼叫時才讀取目前的篩選條件
    fun navigateCategory(category: String) {
        // Because filter is a delegated state property, this reads the filter current at call time
        // rather than the value captured when the lambda was built.
        viewModel.updateFilters(toggleCategoryFilter(filter, category))
    }

    // The series is recomputed only when one of these keys changes. Transactions and recurring
    // entries are narrowed to the current user before StatsCalculator.yearly sees them.
    val yearly = remember(allTx, filter, chartYear, allRecurring, today, currentUser.id) {
        com.example.ui.filters.StatsCalculator.yearly(
            allTx.filter { it.userId == currentUser.id },
            filter,
            chartYear,
            allRecurring.filter { it.userId == currentUser.id },
            today
        )
    }
    // Recomputed when stats or recurring entries change; entries that StatsCalculator.isFixed
    // flags, and non-positive amounts, never reach the list.
    val top = remember(stats, allRecurring) { topExpenses(stats, allRecurring) }
    // Kept as a lambda so the same chart content can be drawn both in its normal slot and in the
    // hidden-card list. Category colours are keyed by lowercased name so they match regardless of
    // case.
    val categoryChart: @Composable () -> Unit = {
        OverviewCategoryChart(
            stats,
            filter,
            ::navigateCategory,
            categories.filter { it.userId == currentUser.id }
                .associate { it.name.lowercase() to it.colorHex }
        )
    }
    // The chart receives setters for chartYear and chartMonth, so selecting a year or month inside
    // it recomposes yearly with the new year.
    val yearChart: @Composable () -> Unit = {
        OverviewYearChart(yearly, filter, chartYear, chartMonth, { chartYear = it }, { chartMonth = it })
    }
    val top5Header: @Composable () -> Unit = {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text("Top 5 消費項目", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                Text("已排除房租、生活費等固定支出", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // Passing null opens the transaction list without a tag; the count shown is the size
            // of stats.transactions.
            TextButton(onClick = { onNavigateToTransactions(null) }) { Text("查看明細 (${stats.transactions.size}) →") }
        }
    }
    val showCard: (DashboardWidget) -> Unit = { w -> viewModel.setUiPreference { it.withVisible(w, true) } }

    // 墊付/折扣卡片：開關開啟，且有在使用（快速記帳顯示該欄位或已有資料）時才顯示
    val advanceTrackingActive = prefs.quickAddShowReimbursable || stats.advances.isNotEmpty()
    // A card needs both its dashboard switch and active tracking. For example, with the switch on
    // but quickAddShowReimbursable off and no advances, the advance card stays off and is not
    // counted as hidden either.
    val showAdvanceCard = prefs.dashboardShowAdvanceExpense && advanceTrackingActive
    val discountTrackingActive = prefs.quickAddShowDiscount || stats.discountTransactions.isNotEmpty()
    val showDiscountCard = prefs.dashboardShowDiscountExpense && discountTrackingActive

    // 被開關隱藏的項目，在編輯模式中列出以便加回
    val hiddenAdvanceInSummary = !prefs.dashboardShowAdvanceExpense && advanceTrackingActive
    val hiddenDiscountInSummary = !prefs.dashboardShowDiscountExpense && discountTrackingActive
    // Counts hidden expense summary cards; advance and discount count only while their tracking is
    // active. For example, daily turned off plus discount hidden with discount data present gives
    // 2, so the restore block draws those two.
    val hiddenSummaryCount = (if (hiddenAdvanceInSummary) 1 else 0) +
        (if (hiddenDiscountInSummary) 1 else 0) +
        (if (!prefs.dashboardShowDailyExpense) 1 else 0) +
        (if (!prefs.dashboardShowFixedExpense) 1 else 0) +
        (if (!prefs.dashboardShowTotalExpense) 1 else 0)
    // True when at least one of income or balance is switched off, which decides whether the
    // restorable balance cards are drawn in edit mode.
    val hiddenIncomeCardsInSummary = !prefs.dashboardShowIncomeCard || !prefs.dashboardShowBalanceCard

    Box(modifier = modifier.fillMaxSize()) {
    val scrollState = rememberScrollState()
    // The column is wrapped with the current edit flag and a callback that turns edit mode on.
    ProvideDashboardEdit(editing = editMode, onEnterEdit = { editMode = true }) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(scrollState).padding(horizontal = 20.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        FilterPanelHost(viewModel, "財務分析", false)

        // 云端同步状态指示器
        if (unsyncedCount > 0) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "$unsyncedCount 筆記帳尚未上傳雲端（已保留在本機）",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelMedium
                )
                // Disabled while a sync runs, so the button cannot start a second one.
                TextButton(onClick = viewModel::syncWithSupabase, enabled = !isSyncing) {
                    Text(if (isSyncing) "同步中…" else "立即同步")
                }
            }
        }

        // 自動套用定期交易的提示
        autoRecurringNotice?.let { note ->
            Text(note, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }

        // 全部卡片都被關掉時，給出調整版面的入口
        val anyCardVisible = prefs.dashboardShowDailyExpense || prefs.dashboardShowFixedExpense ||
            prefs.dashboardShowTotalExpense || prefs.dashboardShowIncomeCard || prefs.dashboardShowBalanceCard ||
            prefs.dashboardShowCategoryChart || prefs.dashboardShowFullYearOverview ||
            prefs.dashboardShowTopExpenses || showAdvanceCard || showDiscountCard
        // The empty-state prompt replaces nothing; it only appears when every card is off and edit
        // mode is off, and its action turns edit mode on.
        if (!anyCardVisible && !editMode) {
            EmptyDashboardState({ editMode = true })
        }

        // 支出類卡片
        ExpenseFormulaCards(
            stats, filter,
            { if (!editMode) { detailTransactionId = null; detail = OverviewDetail.DISCOUNT } },
            { if (!editMode) { detailTransactionId = null; detail = OverviewDetail.ADVANCES } },
            viewModel::updateFilters,
            true,
            onOpenFixed = { if (!editMode) { detailTransactionId = null; detail = OverviewDetail.FIXED } },
            showAdvance = showAdvanceCard,
            showDiscount = showDiscountCard,
            showDaily = prefs.dashboardShowDailyExpense,
            showFixed = prefs.dashboardShowFixedExpense,
            showTotal = prefs.dashboardShowTotalExpense,
            onRemove = hideCard
        )
        // 收支類卡片（收入/結餘）；兩張都關閉時不渲染
        if (prefs.dashboardShowIncomeCard || prefs.dashboardShowBalanceCard) {
        // As with the expense cards, each open callback does nothing in edit mode and clears
        // detailTransactionId before choosing the detail, so the sheet opens without a preselected
        // transaction.
        BalanceFormulaCards(
            stats,
            showIncome = prefs.dashboardShowIncomeCard,
            showBalance = prefs.dashboardShowBalanceCard,
            showSavingsRate = prefs.dashboardShowSavingsRateCard,
            onOpenIncome = { if (!editMode) { detailTransactionId = null; detail = OverviewDetail.INCOME } },
            onRemove = hideCard
        )
        }

        // Each chart sits in a wrapper whose remove action hides that widget through hideCard.
        if (prefs.dashboardShowCategoryChart) {
            DashboardWidgetWrapper(
                onRemove = { hideCard(DashboardWidget.CATEGORY_CHART) },
                index = 9
            ) { categoryChart() }
        }

        if (prefs.dashboardShowFullYearOverview) {
            DashboardWidgetWrapper(
                onRemove = { hideCard(DashboardWidget.YEAR_OVERVIEW) },
                index = 7
            ) { yearChart() }
        }

        // The header is kept in edit mode so it can be removed, while the rows below are drawn
        // only outside edit mode.
        if (prefs.dashboardShowTopExpenses) {
        DashboardWidgetWrapper(
            onRemove = { hideCard(DashboardWidget.TOP_EXPENSES) },
            index = 8
        ) { top5Header() }

        // When there are no qualifying expenses, an empty tinted surface is drawn instead of rows.
        if (top.isNotEmpty() && !editMode) {
            // 每筆：點擊開啟編輯，另可切換該分類的篩選或前往明細
            top.forEach { row ->
                key(row.transaction.id) {
                    val tx = row.transaction
                    // For an advance, the label is the settled share of the matching original,
                    // truncated and clamped to 0–100. For example, 30 settled of 120 gives 25%.
                    // With no match or a zero amount, it falls back to 100 for status SETTLED and
                    // 0 otherwise; non-advances get an empty label.
                    val progress = if (tx.isAdvance) {
                        val matched = stats.advances.firstOrNull { it.original.id == row.transaction.id }
                        val pct = if (matched != null && matched.original.amount > 0.0) {
                            ((matched.settledAmount / matched.original.amount) * 100.0).toInt().coerceIn(0, 100)
                        } else if (tx.advanceStatus == "SETTLED") 100 else 0
                        "回收進度 $pct%"
                    } else ""
                    // Click opens the editor for this transaction, long press toggles its category
                    // filter, and the ledger action forwards a tag to the transaction list.
                    OverviewTransactionRow(
                        transaction = tx, amount = row.amount, progressLabel = progress,
                        onClick = { editing = row.transaction },
                        onLongPress = { navigateCategory(row.transaction.category) },
                        onOpenLedger = { tag -> onNavigateToTransactions(tag) },
                        showPlace = prefs.quickAddShowPlaces
                    )
                }
            }
        } else if (!editMode) {
            // 沒有可列出的消費項目
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)) {
            }
        }
        }

        // 已隱藏的卡片清單：只在編輯模式列出，讓使用者發現「那張卡還活著」
        if (editMode) {
            // SAVINGS_RATE is excluded, so the hidden section appears only when some other widget
            // is switched off.
            val hidden = DashboardWidget.entries.filter {
                it != DashboardWidget.SAVINGS_RATE && !prefs.isVisible(it)
            }
            if (hidden.isNotEmpty()) {
                Text(
                    "已隱藏的卡片 · 點左上角 ＋ 加回",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
                )
                if (hiddenSummaryCount > 0) {
                    // In restoredOnly mode, with no-op open callbacks, only cards whose switches
                    // are off are drawn, each offering onRestore. Advance and discount appear only
                    // when their tracking is active.
                    ExpenseFormulaCards(
                        stats, filter, {}, {}, {},
                        showAdvance = hiddenAdvanceInSummary, showDiscount = hiddenDiscountInSummary,
                        showDaily = !prefs.dashboardShowDailyExpense,
                        showFixed = !prefs.dashboardShowFixedExpense,
                        showTotal = !prefs.dashboardShowTotalExpense,
                        onRestore = showCard, restoredOnly = true
                    )
                }
                if (hiddenIncomeCardsInSummary) {
                    // The savings-rate card is never offered here.
                    BalanceFormulaCards(
                        stats,
                        showIncome = !prefs.dashboardShowIncomeCard,
                        showBalance = !prefs.dashboardShowBalanceCard,
                        showSavingsRate = false,
                        onRestore = showCard,
                        restoredOnly = true
                    )
                }
                // Hidden charts are drawn with hidden set and a restore action that switches the
                // widget back on; their remove action is a no-op.
                if (!prefs.dashboardShowCategoryChart) {
                    DashboardWidgetWrapper(
                        onRemove = {}, hidden = true,
                        onRestore = { showCard(DashboardWidget.CATEGORY_CHART) }
                    ) { categoryChart() }
                }
                if (!prefs.dashboardShowFullYearOverview) {
                    DashboardWidgetWrapper(
                        onRemove = {}, hidden = true,
                        onRestore = { showCard(DashboardWidget.YEAR_OVERVIEW) }
                    ) { yearChart() }
                }
                if (!prefs.dashboardShowTopExpenses) {
                    DashboardWidgetWrapper(
                        onRemove = {}, hidden = true,
                        onRestore = { showCard(DashboardWidget.TOP_EXPENSES) }
                    ) { top5Header() }
                }
            }
        }
        // The taller spacer in edit mode leaves room for the floating Done button over the last
        // item.
        Spacer(Modifier.height(if (editMode) 80.dp else 24.dp))
    }
    }
    // 編輯模式下的完成鍵
    if (editMode) {
        // Aligned to the bottom centre of the enclosing Box, so it floats over the scrolling
        // column instead of scrolling with it.
        FilledTonalButton(
            onClick = { editMode = false },
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)
        ) {
            Icon(Icons.Default.Check, contentDescription = null)
            Text("完成")
        }
    }
    }

    // Dismissing the sheet clears detail, which removes it on the next composition.
    detail?.let { d -> OverviewDetailSheet(viewModel, stats, d, detailTransactionId) { detail = null } }
    // The delete callback copies the transaction before clearing editing, so the editor closes and
    // the same transaction moves into the delete confirmation.
    editing?.let { tx -> LedgerTransactionEditor(viewModel, tx, { editing = null }, { val target = editing; editing = null; deleting = target }) }
    // The confirmation clears deleting when it is dismissed, whether or not the delete went ahead.
    deleting?.let { tx -> TransactionDeleteConfirmation(viewModel, tx) { deleting = null } }
}
