/*
 * Draws a ledger row card, preceded by a day header when asked, and forwards every tap to the
 * caller's callbacks without changing any data. The card is built once as a lambda taking a
 * modifier, so the same content is either wrapped by DragReorderItem, which supplies the drag
 * modifier, or shown with a plain Modifier when the row is not among the drag state's items. Also
 * holds the small clickable meta label and the empty-list message.
 */
package com.example.ui.screens.ledger

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.TransactionEntity
import com.example.ui.AdvancePaymentSummary
import com.example.ui.components.DragReorderItem
import com.example.ui.components.DragReorderState
import com.example.ui.theme.AdvancePendingBadge
import com.example.ui.theme.AdvanceSettledBadge
import com.example.ui.theme.ExpenseRed
import com.example.ui.theme.IncomeGreen
import kotlin.math.abs

/**
 * One ledger row, under its day's header when [showDate]. The header sums [dayRows]: spending and
 * income of that day. With a [dragState] a long press drags the row within its day.
 */
@Composable
fun LedgerItem(
    tx: TransactionEntity,
    showDate: Boolean,
    amount: Double,
    contributionLabel: String?,
    advance: AdvancePaymentSummary?,
    showMetaLabels: Boolean,
    dragState: DragReorderState<TransactionEntity>?,
    dayRows: List<TransactionEntity>,
    onCategoryClick: () -> Unit,
    onPlaceClick: () -> Unit,
    onHashtagClick: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onEditSettlement: (TransactionEntity) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (showDate) {
            // Spent sums the signed amounts of expense rows, while earned takes magnitudes because
            // income rows can carry a negative amount; for an expense of 120 and an income stored
            // as -500 the header shows 120 spent and 500 earned.
            val spent = dayRows.filter { !it.isIncome }.sumOf { it.amount }
            val earned = dayRows.filter { it.isIncome }.sumOf { abs(it.amount) }
            Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(tx.date, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                // A zero total is left out, so a day of only expenses shows one figure, and a day
                // with both totals at zero shows empty text.
                Text(
                    listOfNotNull(
                        "支出 ${formatLedgerCurrency(spent)}".takeIf { spent != 0.0 },
                        "收入 ${formatLedgerCurrency(earned)}".takeIf { earned != 0.0 },
                    ).joinToString(" · "),
                    modifier = Modifier.testTag("ledger_day_total_${tx.date}"),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Takes the modifier from DragReorderItem, or a bare Modifier, and puts it first so the
        // drag handling wraps the whole clickable card.
        val card: @Composable (Modifier) -> Unit = { dragModifier ->
            Surface(
                modifier = dragModifier.fillMaxWidth().testTag("ledger_row_${tx.id}").clickable(onClick = onEdit),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
            ) {
                Row(Modifier.padding(start = 12.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(tx.item, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            MetaLabel(tx.category, "ledger_category_${tx.id}", onCategoryClick)
                            // The category label always shows; place and hashtag show only when
                            // meta labels are on and their text is not blank.
                            if (showMetaLabels && tx.place.isNotBlank()) MetaLabel(tx.place, "ledger_place_${tx.id}", onPlaceClick)
                            if (showMetaLabels && tx.hashtag.isNotBlank()) MetaLabel(tx.hashtag, "ledger_hashtag_${tx.id}", onHashtagClick)
                        }
                        // Shown under the labels only when the caller supplies a contribution
                        // label.
                        contributionLabel?.let {
                            Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        // Pending color with the outstanding sum while more than zero is owed,
                        // settled color otherwise; each settlement below opens its own edit.
                        advance?.let { summary ->
                            val open = summary.outstandingAmount > 0.0
                            Text(
                                if (open) "代墊未收回 ${formatLedgerCurrency(summary.outstandingAmount)}" else "代墊已收回",
                                modifier = Modifier.testTag("ledger_advance_${tx.id}"),
                                style = MaterialTheme.typography.labelSmall,
                                color = if (open) AdvancePendingBadge else AdvanceSettledBadge,
                            )
                            summary.settlements.forEach { settlement ->
                                Text(
                                    "${settlement.date} 收回 ${formatLedgerCurrency(abs(settlement.amount))}",
                                    modifier = Modifier.clickable { onEditSettlement(settlement) },
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.primary,
                                )
                            }
                        }
                    }
                    // Shows the amount passed in rather than tx.amount, prefixed with + and
                    // colored green for income, red otherwise.
                    Text(
                        (if (tx.isIncome) "+" else "") + formatLedgerCurrency(amount),
                        modifier = Modifier.testTag("ledger_amount_${tx.id}"),
                        fontWeight = FontWeight.Bold,
                        color = if (tx.isIncome) IncomeGreen else ExpenseRed,
                    )
                    // Delete is its own button, so its tap does not open the editor.
                    IconButton(onClick = onDelete, modifier = Modifier.testTag("ledger_delete_${tx.id}")) {
                        ComposableSingletonsTransactionListComponents.deleteIcon()
                    }
                }
            }
        }
        // -1 when there is no drag state or the row is not among its items, which falls back to
        // the static card.
        val index = dragState?.items?.indexOfFirst { it.id == tx.id } ?: -1
        if (dragState != null && index >= 0) {
            // A lone row in its day cannot be dragged, since there is nothing to reorder it
            // against.
            DragReorderItem(dragState, tx, index, enabled = dayRows.size > 1) { modifier, _ -> card(modifier) }
        } else {
            card(Modifier)
        }
    }
}

/**
 * Small primary-colored text that acts as a link, with a tag for tests.
 */
@Composable
private fun MetaLabel(text: String, tag: String, onClick: () -> Unit) {
    Text(
        text,
        modifier = Modifier.testTag(tag).clickable(onClick = onClick),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.primary,
    )
}

@Composable
fun EmptyLedgerState() {
    // Shown instead of rows when the current filter matches no transactions.
    Box(Modifier.fillMaxWidth().padding(vertical = 48.dp), contentAlignment = Alignment.Center) {
        Text(
            "目前篩選範圍內沒有交易紀錄",
            modifier = Modifier.testTag("ledger_empty"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
