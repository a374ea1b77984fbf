/*
 * Edits one stored transaction in a bottom sheet and passes a rebuilt copy to onSave. All field
 * state is keyed by rawTx and seeded from it and from fxEditInitial, whose result save later hands
 * to fxEditResolve as the baseline for spotting an untouched foreign-currency row. A
 * LaunchedEffect on the currency and parsed date fetches a fresh rate into the shared fx state.
 * Save reads that state with the text fields and either shows an error or emits the copy.
 */
package com.example.ui.screens.ledger

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.CategoryEntity
import com.example.data.model.TransactionEntity
import com.example.data.repository.FxRate
import com.example.ui.AdvancePaymentSummary
import com.example.ui.screens.quickadd.FX_BASE_CURRENCY
import com.example.ui.screens.quickadd.FxInlineRow
import com.example.ui.screens.quickadd.QuickAddFxState
import com.example.ui.screens.quickadd.fxEditInitial
import com.example.ui.screens.quickadd.fxEditResolve
import com.example.ui.screens.quickadd.parseEntryDate
import java.time.LocalDate
import kotlin.math.abs

/**
 * Bottom sheet that edits one transaction. A foreign-currency row is seeded through
 * [fxEditInitial] and saved through [fxEditResolve]; a new currency or date looks its rate up with
 * [onLookupFxRate]. Saving is refused while the date, the amount or a needed rate is missing.
 */
@Composable
fun EditTransactionDialog(
    rawTx: TransactionEntity,
    categories: List<String>,
    hashtags: List<String>,
    places: List<String>,
    canPrivateTag: Boolean,
    categoryEntities: List<CategoryEntity>,
    includeAdvanceEnabled: Boolean,
    advanceSummary: AdvancePaymentSummary?,
    onOpenSettleAdvance: (AdvancePaymentSummary) -> Unit,
    onOpenSettlementDetail: (TransactionEntity) -> Unit,
    onSave: (TransactionEntity) -> Unit,
    onDelete: () -> Unit,
    onLookupFxRate: suspend (String, LocalDate) -> FxRate?,
    quickAddShowForeignCurrency: Boolean,
    onDismiss: () -> Unit,
) {
    // Computed once per rawTx; it seeds the amount, discount and fx fields and is the baseline
    // that fxEditResolve compares the typed texts and rate against.
    val initial = remember(rawTx) { fxEditInitial(rawTx) }
    // Keyed by rawTx, so opening another transaction drops unsaved edits and reseeds the fields.
    var date by remember(rawTx) { mutableStateOf(rawTx.date) }
    var item by remember(rawTx) { mutableStateOf(rawTx.item) }
    var category by remember(rawTx) { mutableStateOf(rawTx.category) }
    var place by remember(rawTx) { mutableStateOf(rawTx.place) }
    var hashtag by remember(rawTx) { mutableStateOf(rawTx.hashtag) }
    var note by remember(rawTx) { mutableStateOf(rawTx.note) }
    var amountText by remember(rawTx) { mutableStateOf(initial.amountText) }
    var discountText by remember(rawTx) { mutableStateOf(initial.discountText) }
    var error by remember(rawTx) { mutableStateOf<String?>(null) }
    val fx = remember(rawTx) {
        // Seeded with the row's currency, stored rate and an open currency row when it is a
        // foreign-currency row; otherwise TWD with a null rate.
        QuickAddFxState().apply { currency = initial.currency; rowVisible = initial.isFxRow; rate = initial.rate }
    }
    // Null while the typed date is malformed, which both skips the rate lookup and blocks save.
    val entryDate = parseEntryDate(date)
    // Judged from the edited category on a copy of rawTx, so picking another category can hide the
    // discount field and flip the stored sign.
    val isIncome = rawTx.copy(category = category).isIncome(categoryEntities)

    // The row's own currency on its own date keeps its stored rate; any other pair is looked up.
    LaunchedEffect(fx.currency, entryDate) {
        // Compares the raw date text, not entryDate, with the stored date text.
        if (initial.isFxRow && fx.currency == initial.currency && date == rawTx.date) return@LaunchedEffect
        // Runs before the exits below, so the base currency or an unreadable date also goes
        // through resetRate.
        fx.resetRate()
        if (fx.currency == FX_BASE_CURRENCY || entryDate == null) return@LaunchedEffect
        // A change of currency or date restarts the effect and cancels a pending lookup; a null
        // result leaves the rate as resetRate left it.
        fx.loading = true
        onLookupFxRate(fx.currency, entryDate)?.let {
            fx.rate = it.rate; fx.usedDate = it.usedDate; fx.kind = it.kind
        }
        fx.loading = false
    }

    fun save() {
        val source = when {
            // Manual rates are tagged manual; a foreign-currency row whose rate still equals its
            // stored one keeps its stored source, or mid when none was stored; all others are mid.
            fx.manual -> "manual"
            initial.isFxRow && fx.rate == initial.rate -> rawTx.fxSource ?: "mid"
            else -> "mid"
        }
        // Trimming keeps stray spaces around a seeded value from counting as an edit; a null
        // result means the amount did not parse or a non-TWD currency has no rate.
        val amounts = fxEditResolve(rawTx, initial, fx.currency, fx.rate, source, amountText.trim(), discountText.trim(), isIncome)
        if (entryDate == null || amounts == null) {
            // With both checks failing, the date message wins.
            error = if (entryDate == null) "日期格式應為 yyyy/MM/dd" else "請輸入金額與匯率"
            return
        }
        // The date is rewritten zero-padded with slashes, year and month come from the same parsed
        // date, and income amounts are stored negated.
        onSave(
            rawTx.copy(
                date = "%04d/%02d/%02d".format(entryDate.year, entryDate.monthValue, entryDate.dayOfMonth),
                year = entryDate.year, month = entryDate.monthValue,
                item = item.trim(), category = category, place = place.trim(),
                hashtag = hashtag.trim(), note = note.trim(),
                amount = if (isIncome) -amounts.amountTwd else amounts.amountTwd,
                discountAmount = amounts.discountTwd,
                origAmount = amounts.origAmount, origCurrency = amounts.origCurrency,
                fxRate = amounts.fxRate, fxSource = amounts.fxSource,
            )
        )
    }

    // Opens fully expanded; a drag or outside tap calls onDismiss without saving.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        dragHandle = ComposableSingletonsTransactionListComponents.dragHandle,
    ) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("編輯交易", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                IconButton(onClick = onDismiss) { ComposableSingletonsTransactionListComponents.closeIcon() }
            }
            Field(date, { date = it }, "日期", "edit_date")
            Field(item, { item = it }, "項目", "edit_item")
            Field(amountText, { amountText = it }, "金額", "edit_amount")
            // Expenses only, since fxEditResolve ignores the discount for income; the clear icon
            // shows only while there is discount text.
            if (!isIncome) {
                OutlinedTextField(
                    discountText, { discountText = it }, Modifier.fillMaxWidth().testTag("edit_discount"),
                    label = { Text("折扣") }, singleLine = true,
                    trailingIcon = if (discountText.isEmpty()) null else {
                        { Row(Modifier.clickable { discountText = "" }) { ComposableSingletonsTransactionListComponents.clearDiscountIcon() } }
                    },
                )
            }
            // A row already in a foreign currency always shows its currency line.
            if (quickAddShowForeignCurrency || initial.isFxRow) {
                // Closing the inline row only hides it: its currency and rate stay in fx and save
                // still uses them.
                if (fx.rowVisible) {
                    FxInlineRow(fx, onCurrencyChange = { fx.currency = it }, onClose = { fx.rowVisible = false })
                } else {
                    TextButton(onClick = { fx.rowVisible = true }, Modifier.testTag("edit_currency")) { Text("幣別 ${fx.currency}") }
                }
            }
            Suggestions(categories, category, "edit_category") { category = it }
            OutlinedTextField(
                place, { place = it }, Modifier.fillMaxWidth().testTag("edit_place"),
                label = { Text("地點") }, singleLine = true,
                leadingIcon = ComposableSingletonsTransactionListComponents.locationIcon,
            )
            Suggestions(places, place, "edit_place") { place = it }
            Field(hashtag, { hashtag = it }, "標籤", "edit_hashtag")
            // A picked tag is appended after a space, e.g. "#a" plus "#b" gives "#a #b"; no chip
            // shows selected and duplicates are not checked.
            Suggestions(hashtags, null, "edit_hashtag") { tag -> hashtag = (hashtag.trim() + " " + tag).trim() }
            Field(note, { note = it }, "備註", "edit_note")
            // Settlement lines open their detail, and the settle button shows only while an amount
            // is outstanding.
            advanceSummary?.let { summary ->
                Text(
                    "代墊未收回 ${formatLedgerCurrency(summary.outstandingAmount)}",
                    Modifier.testTag("edit_advance_outstanding"),
                    style = MaterialTheme.typography.labelLarge,
                )
                summary.settlements.forEach { settlement ->
                    Text(
                        "${settlement.date} 收回 ${formatLedgerCurrency(abs(settlement.amount))}",
                        Modifier.clickable { onOpenSettlementDetail(settlement) },
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                if (summary.outstandingAmount > 0.0) {
                    TextButton(onClick = { onOpenSettleAdvance(summary) }) { Text("登記收款") }
                }
            }
            // Only save sets the error; editing fields does not clear it.
            error?.let { Text(it, Modifier.testTag("edit_error"), color = MaterialTheme.colorScheme.error) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Delete goes straight to onDelete with no confirmation here.
                TextButton(onClick = onDelete) {
                    ComposableSingletonsTransactionListComponents.deleteIcon()
                    Text("刪除", color = MaterialTheme.colorScheme.error)
                }
                Button(onClick = ::save, Modifier.weight(1f).testTag("edit_save"), content = ComposableSingletonsTransactionListComponents.saveChangesLabel)
            }
        }
    }
}

/**
 * Full-width single-line field; the tag lets UI tests find each input.
 */
@Composable
private fun Field(value: String, onChange: (String) -> Unit, label: String, tag: String) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth().testTag(tag), label = { Text(label) }, singleLine = true)
}

// One tap picks a known name; the list scrolls sideways.
@Composable
private fun Suggestions(options: List<String>, selected: String?, tag: String, onPick: (String) -> Unit) {
    // A null selected highlights no chip; each test tag joins the prefix, _option_ and the option
    // text.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { option ->
            FilterChip(
                selected = option == selected,
                onClick = { onPick(option) },
                label = { Text(option) },
                modifier = Modifier.testTag("${tag}_option_$option"),
            )
        }
    }
}
