/*
 * Shows the transaction ledger as a filterable, sortable list, plus the dialogs for editing,
 * settling and deleting entries. LedgerScreen collects the view model's flows and derives the
 * visible rows with ledgerRows. Each row gets its sort amount from ledgerAmount and its statistics
 * note from contributionLabel. Row edit and delete actions set one of three nullable state
 * holders, and whichever is non-null shows its dialog after the list. Drag reordering writes new
 * per-day orders back through the view model, and the drag state is only handed to rows in
 * date-descending order.
 */
package com.example.ui.screens.ledger

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.TransactionEntity
import com.example.ui.AdvancePaymentSummary
import com.example.ui.LedgerSortOrder
import com.example.ui.MainViewModel
import com.example.ui.components.rememberDragReorderState
import com.example.ui.filters.FilterPanelHost
import com.example.ui.filters.FilterState
import com.example.ui.filters.FinanceStats
import com.example.ui.screens.management.EditSettlementDialog
import com.example.ui.screens.management.SettleAdvanceDialog
import kotlin.math.abs

/**
 * Builds the visible row list from stats.transactions in two steps: a text filter, then one of
 * four comparators. The comparator always ends on id, so rows with equal keys still get a fixed
 * order. For example, two rows on the same date with the same timestamp are ordered by id.
 */
fun ledgerRows(
    stats: FinanceStats,
    query: String,
    sortOrder: LedgerSortOrder = LedgerSortOrder.DATE_DESC,
): List<TransactionEntity> {
    // A blank query keeps every transaction. Otherwise the trimmed query is matched
    // case-insensitively against item, place, category, hashtag and note, and one hit is enough.
    // For example, the query " cafe " matches an item named "Cafe Latte".
    val filtered = stats.transactions.filter { tx ->
        query.isBlank() || listOf(tx.item, tx.place, tx.category, tx.hashtag, tx.note)
            .any { it.contains(query.trim(), ignoreCase = true) }
    }
    // The when covers every LedgerSortOrder value without an else branch, so adding a new enum
    // value will not compile until a branch for it is written here.
    return when (sortOrder) {
        // 日期新→舊：date / timestamp / id 全部 DESC。
        LedgerSortOrder.DATE_DESC -> filtered.sortedWith(
            compareByDescending<TransactionEntity> { it.date }
                .thenByDescending { it.timestamp }
                .thenByDescending { it.id }
        )
        // 日期舊→新：date / timestamp / id 全部 ASC。
        LedgerSortOrder.DATE_ASC -> filtered.sortedWith(
            compareBy<TransactionEntity> { it.date }
                .thenBy { it.timestamp }
                .thenBy { it.id }
        )
        // 金額高→低：先按 amount DESC；相同金額時回退到日期新→舊 / id 穩定排序。
        // 金額用 [ledgerAmount]：預支走 advance.outstandingAmount，其他用 |tx.amount|。
        LedgerSortOrder.AMOUNT_DESC -> filtered.sortedWith(
            compareByDescending<TransactionEntity> { ledgerAmount(it, stats) }
                .thenByDescending { it.date }
                .thenByDescending { it.timestamp }
                .thenByDescending { it.id }
        )
        // 金額低→高：先按 amount ASC；相同金額時回退到日期新→舊 / id 穩定排序。
        LedgerSortOrder.AMOUNT_ASC -> filtered.sortedWith(
            compareBy<TransactionEntity> { ledgerAmount(it, stats) }
                .thenByDescending { it.date }
                .thenByDescending { it.timestamp }
                .thenByDescending { it.id }
        )
    }
}

// 金額判斷（給 LedgerSortOrder.AMOUNT_DESC / AMOUNT_ASC 排序用）：
// - 預支 → 以 advance.outstandingAmount 為主；找不到對應摘要時用 tx.amount
// - 其他 → |tx.amount|
fun ledgerAmount(transaction: TransactionEntity, stats: FinanceStats): Double {
    // Only advances can have a value that is not the absolute amount.
    if (transaction.isAdvance) {
        // The advance is looked up by its own id among stats.advances, which is a linear scan for
        // every call.
        val summary = stats.advances.firstOrNull { it.original.id == transaction.id }
        // The fallback is the raw signed amount, not abs. An advance missing from stats.advances
        // therefore sorts by tx.amount as stored.
        return summary?.outstandingAmount ?: transaction.amount
    }
    return abs(transaction.amount)
}

/**
 * Returns a short note when the amount counted in statistics differs from the row's displayed
 * amount, and returns null when no note is needed. Advances never get a note.
 */
fun contributionLabel(transaction: TransactionEntity, stats: FinanceStats, filter: FilterState): String? {
    if (transaction.isAdvance) return null
    // When fixed expenses are excluded, any transaction listed in stats.fixedTransactions gets the
    // exclusion note before any amount comparison happens.
    if (filter.excludeFixed && stats.fixedTransactions.any { it.id == transaction.id }) {
        return "不計入統計 · 固定支出"
    }
    // For an expense, the counted amount is its entry in stats.expenses, or 0.0 if it has no
    // entry. For income, it is the absolute amount, which always equals the displayed value, so
    // income gets no note here.
    val contribution = if (!transaction.isIncome) {
        stats.expenses.firstOrNull { it.transaction.id == transaction.id }?.amount ?: 0.0
    } else {
        abs(transaction.amount)
    }
    // A 0.005 tolerance absorbs floating-point noise. For example, an expense of 300 counted as
    // 100 differs by 200 and produces the note with 100. An expense counted as exactly 300
    // produces no note.
    return if (abs(contribution - abs(transaction.amount)) > 0.005) {
        "統計計入 ${formatLedgerCurrency(contribution)}"
    } else null
}

/**
 * Composes the ledger page: a filter panel, a toolbar, the rows and a bottom spacer, followed by
 * whichever dialogs are currently open.
 */
@Composable
fun LedgerScreen(viewModel: MainViewModel, modifier: Modifier = Modifier) {
    val stats by viewModel.financeStats.collectAsState()
    val uiPrefs by viewModel.uiPreferences.collectAsState()
    val filter by viewModel.filterState.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val allTransactions by viewModel.allTransactions.collectAsState()
    // These three holders are independent: editing opens the editor, editingSettlement opens the
    // settlement editor, and deleting opens the delete confirmation.
    var editing by remember { mutableStateOf<TransactionEntity?>(null) }
    var editingSettlement by remember { mutableStateOf<TransactionEntity?>(null) }
    var deleting by remember { mutableStateOf<TransactionEntity?>(null) }
    val sortOrder = uiPrefs.ledgerSortOrder
    // The rows are recomputed only when stats, the search text or the sort order change, so
    // recompositions caused by dialog state reuse the cached list.
    val displayed = remember(stats, searchQuery, sortOrder) {
        ledgerRows(stats, searchQuery, sortOrder)
    }

    // Clears the view model's currentVisibleRows when the screen leaves composition or the view
    // model changes.
    DisposableEffect(viewModel) {
        onDispose { viewModel.currentVisibleRows.value = null }
    }

    // 拖曳排序：放開後依新順序算出各日的排序並寫回。
    val latestDisplayed by rememberUpdatedState(displayed)
    // The onReordered callback can outlive the composition that created it. rememberUpdatedState
    // lets it read the newest displayed list and all transactions instead of the values captured
    // when it was first built.
    val latestTransactions by rememberUpdatedState(allTransactions)
    // Rows are keyed by id and grouped by date. The onReordered callback passes each result of
    // reorderedDayOrders to updateDayOrder in turn.
    val dragState = rememberDragReorderState(
        displayedItems = displayed,
        keyOf = { it.id },
        groupKeyOf = { it.date },
        onReordered = { reordered ->
            reorderedDayOrders(
                reordered,
                latestDisplayed,
                latestTransactions,
            ).forEach { viewModel.updateDayOrder(it) }
        },
    )

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            FilterPanelHost(viewModel = viewModel, title = "流水帳", withSearch = true)
        }
        item {
            LedgerToolbar(
                displayedCount = displayed.size,
                totalCount = stats.transactions.size,
                isSearching = searchQuery.isNotBlank(),
                sortOrder = sortOrder,
                onSortOrderChange = { newOrder ->
                    viewModel.setUiPreference { it.copy(ledgerSortOrder = newOrder) }
                },
            )
        }
        // The empty-state item is added in addition to the itemsIndexed block; with no rows, that
        // block contributes nothing.
        if (displayed.isEmpty()) {
            item { EmptyLedgerState() }
        }
        // 用 dragState.items（隨拖曳變動的暫時順序）渲染，index 與拖曳狀態對齊。
        itemsIndexed(
            items = dragState.items,
            key = { _, tx -> tx.id },
        ) { index, transaction ->
            // 日期新→舊排序時，同一天只在第一筆顯示日期。
            val showDate = sortOrder != LedgerSortOrder.DATE_DESC ||
                dragState.items.getOrNull(index - 1)?.date != transaction.date
            // The advance summary is looked up only for advances, so ordinary rows skip the scan
            // of stats.advances.
            val advance = if (transaction.isAdvance) {
                stats.advances.firstOrNull { it.original.id == transaction.id }
            } else null
            // dayRows filters the whole displayed list for each row. The drag state is passed as
            // null in every order except DATE_DESC.
            LedgerItem(
                tx = transaction,
                showDate = showDate,
                amount = ledgerAmount(transaction, stats),
                contributionLabel = contributionLabel(transaction, stats, filter),
                advance = advance,
                showMetaLabels = uiPrefs.showLedgerMetaLabels,
                dragState = if (sortOrder == LedgerSortOrder.DATE_DESC) dragState else null,
                dayRows = displayed.filter { it.date == transaction.date },
                onCategoryClick = { viewModel.jumpToCategory(transaction.category) },
                onPlaceClick = { viewModel.jumpToPlace(transaction.place) },
                onHashtagClick = { viewModel.setFilterHashtag(transaction.hashtag) },
                onEdit = { editing = transaction },
                onDelete = { deleting = transaction },
                onEditSettlement = { editingSettlement = it },
            )
        }
        // Leaves 96dp of empty space after the last row.
        item {
            Spacer(modifier = Modifier.height(96.dp))
        }
    }

    // Deleting from the editor closes the editor and opens the confirmation for the same
    // transaction, so the delete always goes through TransactionDeleteConfirmation.
    editing?.let { tx ->
        LedgerTransactionEditor(
            viewModel = viewModel,
            transaction = tx,
            onDismiss = { editing = null },
            onDelete = { editing = null; deleting = tx },
        )
    }

    // The save and delete callbacks each act on the view model first and then close the dialog.
    editingSettlement?.let { entity ->
        EditSettlementDialog(
            entry = entity,
            onDismiss = { editingSettlement = null },
            onSave = { updated ->
                viewModel.updateTransaction(updated)
                editingSettlement = null
            },
            onDelete = {
                viewModel.deleteTransaction(entity.id)
                editingSettlement = null
            },
        )
    }

    // The confirmation dialog closes itself through onDismiss after it deletes.
    deleting?.let { tx ->
        TransactionDeleteConfirmation(
            viewModel = viewModel,
            transaction = tx,
            onDismiss = { deleting = null },
        )
    }
}

/**
 * Shows a row count on the left and the sort menu on the right. The count switches to a
 * search-result note while a query is active.
 */
@Composable
fun LedgerToolbar(
    displayedCount: Int,
    totalCount: Int,
    isSearching: Boolean,
    sortOrder: LedgerSortOrder,
    onSortOrderChange: (LedgerSortOrder) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .testTag("ledger_toolbar"),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // displayedCount is the filtered count. totalCount is only shown while searching, as in "3
        // / 40".
        if (isSearching) {
            LedgerSearchNote(count = displayedCount, total = totalCount)
        } else {
            Text(
                text = "共 $displayedCount 筆",
                modifier = Modifier.testTag("ledger_count_note"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        LedgerSortDropdown(
            currentOrder = sortOrder,
            onSelectOrder = onSortOrderChange,
        )
    }
}

/**
 * A pill-shaped trigger opens a menu listing every sort order. The trigger is highlighted whenever
 * the order is not the default.
 */
@Composable
fun LedgerSortDropdown(
    currentOrder: LedgerSortOrder,
    onSelectOrder: (LedgerSortOrder) -> Unit,
    modifier: Modifier = Modifier,
) {
    var expanded by remember { mutableStateOf(false) }
    // DATE_DESC counts as the default. Any other order switches the trigger to primary colors and
    // bold text.
    val isCustomOrder = currentOrder != LedgerSortOrder.DATE_DESC
    val primary = MaterialTheme.colorScheme.primary
    val outline = MaterialTheme.colorScheme.outlineVariant
    Box(modifier = modifier) {
        Surface(
            onClick = { expanded = true },
            modifier = Modifier.testTag("ledger_sort_trigger"),
            shape = RoundedCornerShape(16.dp),
            color = if (isCustomOrder)
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f)
            else
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
            border = BorderStroke(
                1.dp,
                if (isCustomOrder) primary.copy(alpha = 0.6f) else outline.copy(alpha = 0.6f),
            ),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.SwapVert,
                    contentDescription = null,
                    modifier = Modifier.height(14.dp),
                    tint = if (isCustomOrder) primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = currentOrder.label,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = if (isCustomOrder) FontWeight.Bold else FontWeight.Medium,
                    ),
                    color = if (isCustomOrder) primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = null,
                    modifier = Modifier.height(14.dp),
                    tint = if (isCustomOrder) primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Options appear in the enum's declaration order, and each option carries a test tag
            // built from its enum name.
            LedgerSortOrder.values().forEach { order ->
                val isSelected = order == currentOrder
                // Choosing an option reports it and closes the menu in the same click.
                DropdownMenuItem(
                    text = {
                        Text(
                            text = order.label,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                color = if (isSelected)
                                    MaterialTheme.colorScheme.primary
                                else
                                    MaterialTheme.colorScheme.onSurface,
                            ),
                        )
                    },
                    onClick = {
                        onSelectOrder(order)
                        expanded = false
                    },
                    modifier = Modifier.testTag("ledger_sort_option_${order.name}"),
                    leadingIcon = {
                        if (isSelected) {
                            Icon(
                                imageVector = Icons.Filled.Check,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary,
                            )
                        } else {
                            // Unselected items get an empty spacer in the leading slot instead of
                            // the check icon.
                            Spacer(modifier = Modifier.height(16.dp))
                        }
                    },
                )
            }
        }
    }
}

/**
 * Shows the search-result count against the total, as in "搜尋結果：3 / 40 筆".
 */
@Composable
fun LedgerSearchNote(count: Int, total: Int) {
    Text(
        text = "搜尋結果：$count / $total 筆",
        modifier = Modifier.testTag("ledger_search_note"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Wraps EditTransactionDialog with the view model's lookup lists and preferences. For original
 * advances it also supplies a repayment summary and opens the settle and settlement-edit dialogs.
 */
@Composable
fun LedgerTransactionEditor(
    viewModel: MainViewModel,
    transaction: TransactionEntity,
    onDismiss: () -> Unit,
    onDelete: () -> Unit,
) {
    val categories by viewModel.allCategories.collectAsState()
    val places by viewModel.allPlaces.collectAsState()
    val hashtags by viewModel.allHashtags.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val uiPrefs by viewModel.uiPreferences.collectAsState()
    val filterState by viewModel.filterState.collectAsState()
    val allTransactions by viewModel.allTransactions.collectAsState()
    // SettleAdvanceDialog 送出時走 [MainViewModel.settleAdvance]；advanceSummary 依 transaction 動態推算。
    var settleAdvanceRequest by remember { mutableStateOf<AdvancePaymentSummary?>(null) }
    // 開啟收款紀錄的 EditSettlementDialog（含刪除）。
    var editingSettlement by remember { mutableStateOf<TransactionEntity?>(null) }
    // Computed from allTransactions rather than stats.advances, so the summary does not depend on
    // the current filter.
    val advanceSummary = remember(allTransactions, transaction) {
        // Only an original advance qualifies: it has no linkedAdvanceUuid of its own and a
        // non-blank uuid. Settlement records and advances without a uuid get null.
        if (transaction.isAdvance && transaction.linkedAdvanceUuid.isBlank() && transaction.uuid.isNotBlank()) {
            // Settlements are the transactions that point to this advance's uuid, with the newest
            // date first.
            val settlements = allTransactions
                .filter { it.linkedAdvanceUuid == transaction.uuid }
                .sortedByDescending { it.date }
            // Repayment sums absolute values, so settlements stored with either sign count toward
            // it.
            val repaid = settlements.sumOf { abs(it.amount) }
            // For example, an advance of 1000 with settlements of 300 and 200 has 500 outstanding.
            // With repayments of 1200, the result is floored at 0.
            val outstanding = (transaction.amount - repaid).coerceAtLeast(0.0)
            AdvancePaymentSummary(transaction, repaid, outstanding, settlements)
        } else null
    }
    // Saving updates the transaction and then closes the editor. Deletion is handed back to the
    // caller through onDelete.
    EditTransactionDialog(
        rawTx = transaction,
        categories = categories.map { it.name },
        hashtags = hashtags.map { it.name },
        places = places.map { it.name },
        canPrivateTag = user.id == "00000000-0000-0000-0000-000000000000",
        categoryEntities = categories,
        includeAdvanceEnabled = filterState.includeAdvance,
        advanceSummary = advanceSummary,
        onOpenSettleAdvance = { settleAdvanceRequest = it },
        onOpenSettlementDetail = { editingSettlement = it },
        onSave = { updated ->
            viewModel.updateTransaction(updated)
            onDismiss()
        },
        onDelete = onDelete,
        onLookupFxRate = { currencyCode, date ->
            viewModel.lookupFxRate(currencyCode, date)
        },
        quickAddShowForeignCurrency = uiPrefs.quickAddShowForeignCurrency,
        onDismiss = onDismiss,
    )

    // Settlement is tied to the original advance's uuid, and the dialog closes after submitting.
    settleAdvanceRequest?.let { summary ->
        SettleAdvanceDialog(
            summary = summary,
            onDismiss = { settleAdvanceRequest = null },
            onSubmit = { amount, date, note ->
                viewModel.settleAdvance(
                    originalUuid = summary.original.uuid,
                    amount = amount,
                    date = date,
                    note = note,
                )
                settleAdvanceRequest = null
            },
        )
    }

    // Opened from the editor's settlement list. Its save and delete paths act on the view model
    // and then close only this dialog.
    editingSettlement?.let { entity ->
        EditSettlementDialog(
            entry = entity,
            onDismiss = { editingSettlement = null },
            onSave = { updated ->
                viewModel.updateTransaction(updated)
                editingSettlement = null
            },
            onDelete = {
                viewModel.deleteTransaction(entity.id)
                editingSettlement = null
            },
        )
    }
}

/**
 * Asks for confirmation before deleting, and words the message differently for advances.
 */
@Composable
fun TransactionDeleteConfirmation(
    viewModel: MainViewModel,
    transaction: TransactionEntity,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    if (transaction.isAdvance && transaction.uuid.isNotBlank()) {
                        // An advance with a uuid is deleted through deleteAdvancePayment, which
                        // matches the message about also deleting its repayment records. An
                        // advance without a uuid falls through to deletion by id.
                        viewModel.deleteAdvancePayment(transaction.uuid)
                    } else {
                        viewModel.deleteTransaction(transaction.id)
                    }
                    onDismiss()
                }
            ) {
                // Only the confirm button deletes. Dismissing the dialog or pressing cancel just
                // calls onDismiss.
                Text("刪除", color = MaterialTheme.colorScheme.error)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text("確認刪除", fontWeight = FontWeight.Bold) },
        text = {
            Text(
                if (transaction.isAdvance) {
                    "刪除「${transaction.item}」及其收回紀錄？"
                } else {
                    "刪除「${transaction.date} ${transaction.item}」？"
                }
            )
        }
    )
}
