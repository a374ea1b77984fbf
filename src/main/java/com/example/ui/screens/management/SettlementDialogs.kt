/*
 * Two dialogs, one recording a repayment against an advance and one editing or deleting a stored
 * settlement row, keep their own amount, date and note text and pass it, with change callbacks, to
 * one private form that holds no state. The form parses amount and date on every recomposition and
 * enables confirm only when both are valid, so onConfirm always receives a positive amount that
 * each dialog turns into its own callback.
 */
package com.example.ui.screens.management

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.example.data.model.TransactionEntity
import com.example.ui.AdvancePaymentSummary
import com.example.ui.components.formatCurrency
import com.example.ui.filters.parseDate
import com.example.ui.filters.todayDate
import com.example.ui.screens.quickadd.formatFxEditNumber
import kotlin.math.abs

/** Records a repayment of an advance: amount (the outstanding part by default), date and note. */
@Composable
fun SettleAdvanceDialog(
    summary: AdvancePaymentSummary,
    onDismiss: () -> Unit,
    onSubmit: (amount: Double, date: String, note: String) -> Unit,
) {
    // Prefilled with the outstanding amount, e.g. 300.0 as "300" and 250.5 as "250.50"; unkeyed
    // remember keeps these texts for the dialog's lifetime even if summary changes.
    var amountText by remember { mutableStateOf(formatFxEditNumber(summary.outstandingAmount)) }
    // Defaults to today's date in the form returned by todayDate.
    var date by remember { mutableStateOf(todayDate()) }
    var note by remember { mutableStateOf("") }
    // onSubmit receives the trimmed date text as typed, not a reformatted one.
    SettlementForm(
        title = "登記收款：${summary.original.item}",
        subtitle = "未收回 ${formatCurrency(summary.outstandingAmount)}",
        amountText = amountText, onAmountChange = { amountText = it },
        date = date, onDateChange = { date = it },
        note = note, onNoteChange = { note = it },
        onDismiss = onDismiss,
        onConfirm = { amount -> onSubmit(amount, date.trim(), note.trim()) },
    )
}

/** Edits one settlement row (amount, date, note) or deletes it. */
@Composable
fun EditSettlementDialog(
    entry: TransactionEntity,
    onDismiss: () -> Unit,
    onSave: (TransactionEntity) -> Unit,
    onDelete: () -> Unit,
) {
    // Keyed by entry and shown as a magnitude, so a negative stored amount edits as a positive
    // number.
    var amountText by remember(entry) { mutableStateOf(formatFxEditNumber(abs(entry.amount))) }
    var date by remember(entry) { mutableStateOf(entry.date) }
    var note by remember(entry) { mutableStateOf(entry.note) }
    // Confirm reparses the date with a non-null assertion, which holds because the form enables
    // confirm only once parseDate succeeds; the Calendar month is zero-based, hence the added one.
    SettlementForm(
        title = "編輯收款紀錄",
        subtitle = entry.item,
        amountText = amountText, onAmountChange = { amountText = it },
        date = date, onDateChange = { date = it },
        note = note, onNoteChange = { note = it },
        onDismiss = onDismiss,
        onConfirm = { amount ->
            // The stored sign is kept; only the size changes.
            val day = parseDate(date.trim())!!
            onSave(entry.copy(amount = if (entry.amount < 0) -amount else amount, date = date.trim(), note = note.trim(), year = day.get(java.util.Calendar.YEAR), month = day.get(java.util.Calendar.MONTH) + 1))
        },
        onDelete = onDelete,
    )
}

// Confirm stays disabled until the amount is above zero and the date is a real yyyy/MM/dd day.
@Composable
private fun SettlementForm(
    title: String,
    subtitle: String,
    amountText: String, onAmountChange: (String) -> Unit,
    date: String, onDateChange: (String) -> Unit,
    note: String, onNoteChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (Double) -> Unit,
    onDelete: (() -> Unit)? = null,
) {
    // Trimmed and parsed, and kept only when above zero: "0", "-5" or "abc" all give null.
    val amount = amountText.trim().toDoubleOrNull()?.takeIf { it > 0.0 }
    // The date must pass parseDate after trimming, matching the trimmed text the dialogs save.
    val valid = amount != null && parseDate(date.trim()) != null
    // Sized by its content: with the platform's default width, Robolectric re-measures the text
    // fields without end.
    AlertDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall)
                OutlinedTextField(amountText, onAmountChange, Modifier.testTag("settlement_amount"), label = { Text("收回金額") }, singleLine = true)
                OutlinedTextField(date, onDateChange, Modifier.testTag("settlement_date"), label = { Text("日期") }, singleLine = true)
                OutlinedTextField(note, onNoteChange, Modifier.testTag("settlement_note"), label = { Text("備註") }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(amount!!) }, enabled = valid) { Text("儲存") }
        },
        dismissButton = {
            Row {
                // Delete appears only when a callback is given, which EditSettlementDialog does
                // and SettleAdvanceDialog does not.
                onDelete?.let { TextButton(onClick = it) { Text("刪除", color = MaterialTheme.colorScheme.error) } }
                // Cancel dismisses without calling onConfirm or onDelete.
                TextButton(onClick = onDismiss) { Text("取消") }
            }
        },
    )
}
