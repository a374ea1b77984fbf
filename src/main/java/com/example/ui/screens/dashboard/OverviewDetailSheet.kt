/*
 * Shows a bottom sheet listing the transactions behind one overview figure, chosen by kind from
 * the FinanceStats passed in and ordered newest first. Tapping a row opens
 * LedgerTransactionEditor. The sheet leaves composition while any editor or dialog state is set,
 * and clearing that state brings it back. Edits and deletions go through MainViewModel. For the
 * DISCOUNT and ADVANCES kinds, closing the editor or delete confirmation also dismisses the whole
 * sheet.
 */
package com.example.ui.screens.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.TransactionEntity
import com.example.ui.AdvancePaymentSummary
import com.example.ui.MainViewModel
import com.example.ui.filters.FinanceStats
import com.example.ui.screens.ledger.LedgerTransactionEditor
import com.example.ui.screens.ledger.TransactionDeleteConfirmation
import com.example.ui.screens.management.EditSettlementDialog
import com.example.ui.screens.management.SettleAdvanceDialog

@Composable
fun OverviewDetailSheet(
    viewModel: MainViewModel,
    stats: FinanceStats,
    kind: OverviewDetail,
    initialTransactionId: Long? = null,
    onDismiss: () -> Unit
) {
    // Keyed on initialTransactionId, so a new id resets the highlight; after that it follows
    // whichever row last reported onHighlightStarted.
    var highlightedTransactionId by remember(initialTransactionId) {
        mutableStateOf(initialTransactionId)
    }
    // Read on each recomposition and passed to every row to decide whether it shows a location.
    val showQuickAddPlaces = viewModel.uiPreferences.collectAsState().value.quickAddShowPlaces
    var transactionToEdit by remember { mutableStateOf<TransactionEntity?>(null) }
    var transactionToDelete by remember { mutableStateOf<TransactionEntity?>(null) }
    var advanceToRepay by remember { mutableStateOf<AdvancePaymentSummary?>(null) }
    var settlementToEdit by remember { mutableStateOf<TransactionEntity?>(null) }

    // TRANSACTIONS with a non-null initialTransactionId narrows the list to that one transaction,
    // or to nothing if stats lacks it; ADVANCES lists each advance's original transaction. Every
    // kind is then sorted by date descending, with ties broken by timestamp descending: two
    // same-date rows with timestamps 100 and 200 show 200 first.
    val rows = when (kind) {
        OverviewDetail.TRANSACTIONS -> stats.transactions.filter { transaction ->
            initialTransactionId == null || transaction.id == initialTransactionId
        }
        OverviewDetail.INCOME -> stats.transactions.filter { it.isIncome }
        OverviewDetail.DISCOUNT -> stats.discountTransactions
        OverviewDetail.FIXED -> stats.fixedTransactions
        OverviewDetail.ADVANCES -> stats.advances.map { it.original }
    }.sortedWith(compareByDescending<TransactionEntity> { it.date }.thenByDescending { it.timestamp })

    val title = when (kind) {
        OverviewDetail.TRANSACTIONS -> "交易明細"
        OverviewDetail.INCOME -> "收入明細"
        OverviewDetail.DISCOUNT -> "折扣明細"
        OverviewDetail.FIXED -> "固定支出明細"
        OverviewDetail.ADVANCES -> "代墊款目前未收回"
    }

    // The sheet is hidden while any of the dialogs below is open.
    val showSheet = transactionToEdit == null && transactionToDelete == null && advanceToRepay == null && settlementToEdit == null
    if (showSheet) {
        // skipPartiallyExpanded makes the sheet open fully expanded instead of stopping at half
        // height.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                item {
                    Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                }
                item {
                    // The count is taken after the kind filter, so a single-id TRANSACTIONS view
                    // shows 1 or 0.
                    Text("目前篩選範圍 · ${rows.size} 筆", style = MaterialTheme.typography.labelSmall)
                }
                if (rows.isEmpty()) item { EmptySmallState("目前篩選範圍內沒有明細。") }
                // Row keys are transaction ids, so an id repeated within rows would make
                // LazyColumn throw on the duplicate key.
                items(rows, key = { it.id }) { transaction ->
                    TransactionCell(
                        transaction = transaction,
                        onClick = { transactionToEdit = transaction },
                        showCurrencyCode = false,
                        categoryBudgetSummary = stats.budgetSummaryFor(transaction),
                        showLocation = showQuickAddPlaces,
                        highlighted = highlightedTransactionId == transaction.id,
                        onHighlightStarted = { highlightedTransactionId = transaction.id }
                    )
                }
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }

    transactionToEdit?.let {
        // The first callback only closes the editor; the second moves the same transaction
        // straight into the delete confirmation, so showSheet stays false between the two dialogs.
        LedgerTransactionEditor(viewModel, it, {
            transactionToEdit = null
            if (kind == OverviewDetail.DISCOUNT || kind == OverviewDetail.ADVANCES) onDismiss()
        }, {
            transactionToEdit = null
            transactionToDelete = it
        })
    }
    transactionToDelete?.let {
        // On close, the confirmation state is cleared, which lets the sheet reappear unless the
        // kind also dismisses it.
        TransactionDeleteConfirmation(viewModel, it, {
            transactionToDelete = null
            if (kind == OverviewDetail.DISCOUNT || kind == OverviewDetail.ADVANCES) onDismiss()
        })
    }
    // The settle callback passes the original transaction's uuid, not its id, along with the
    // entered amount, date and note, then clears the state so the sheet returns.
    advanceToRepay?.let { advance ->
        SettleAdvanceDialog(advance, { advanceToRepay = null }, { amount, date, note ->
            viewModel.settleAdvance(advance.original.uuid, amount, date, note)
            advanceToRepay = null
        })
    }
    settlementToEdit?.let {
        // Saving hands the edited copy to updateTransaction; deleting uses the id of the
        // transaction that was opened, and both paths clear the state afterwards.
        EditSettlementDialog(it, { settlementToEdit = null }, { updated ->
            viewModel.updateTransaction(updated)
            settlementToEdit = null
        }, {
            viewModel.deleteTransaction(it.id)
            settlementToEdit = null
        })
    }
}
