/*
 * Builds the quick-entry form. Each field lives in Compose state, and the optional rows appear
 * only when the matching flag in the view model's UI preferences is on. A single calculator is
 * shown below the amount row, and `target` decides whether it edits the amount or the discount
 * expression. `fx` holds the foreign-currency choice and rate; `FxRateEffect` and the inline row
 * work on it, and `save()` reads it. `save()` evaluates both expressions, converts the net amount
 * through `fxQuickAddResolve` and checks the form. If every check passes it calls
 * `viewModel.addTransaction` and clears most fields, keeping the date, category and currency for
 * the next entry.
 */
package com.example.ui.screens.quickadd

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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.MainViewModel
import com.example.ui.components.AndroidCalculator
import com.example.ui.components.AndroidMathEvaluator
import com.example.ui.filters.todayDate
import java.time.LocalDate
import java.util.Locale

/** 極速記帳：one form; the amount and the discount are typed on the calculator; saving adds the row. */
@Composable
fun QuickAddScreen(viewModel: MainViewModel, modifier: Modifier = Modifier) {
    // Each flow is collected as Compose state, so a change in preferences, user, transactions or
    // categories recomposes the form.
    val prefs by viewModel.uiPreferences.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val transactions by viewModel.allTransactions.collectAsState()
    val categories by viewModel.allCategories.collectAsState()

    // `rememberSaveable` keeps the typed fields across activity recreation; `target` and `message`
    // below use plain `remember` and reset instead.
    var dateText by rememberSaveable { mutableStateOf(todayDate()) }
    var place by rememberSaveable { mutableStateOf("") }
    var category by rememberSaveable { mutableStateOf("") }
    var item by rememberSaveable { mutableStateOf("") }
    var amountExpr by rememberSaveable { mutableStateOf("0") }
    var discountExpr by rememberSaveable { mutableStateOf("0") }
    var hashtag by rememberSaveable { mutableStateOf("") }
    var note by rememberSaveable { mutableStateOf("") }
    var isAdvance by rememberSaveable { mutableStateOf(false) }
    // Starting at MAIN shows the calculator open on the amount; null hides it until a label is
    // tapped.
    var target by remember { mutableStateOf<QuickAddAmountTarget?>(QuickAddAmountTarget.MAIN) }
    var message by remember { mutableStateOf<String?>(null) }
    // The custom Saver lets the currency, rate, manual flag and row visibility survive recreation
    // like the text fields do.
    val fx = rememberSaveable(saver = QuickAddFxState.Saver) { QuickAddFxState() }

    // Null means the typed text did not parse; it drives the field's error state and blocks
    // saving.
    val date = parseEntryDate(dateText)
    // An empty or unknown name falls back to the first non-income category, so that chip shows as
    // selected before any tap; the result is null only when there are no categories or all are
    // income.
    val selectedCategory = categories.firstOrNull { it.name == category }
        ?: categories.firstOrNull { !it.isIncome }
    // An unparseable date falls back to today, so the effect always gets a date.
    FxRateEffect(fx, prefs.quickAddShowForeignCurrency, date ?: LocalDate.now(), viewModel)

    // The calculator holds expressions, not numbers, so both are evaluated only here at save time.
    fun save() {
        val gross = AndroidMathEvaluator.evaluate(amountExpr)
        // With the discount row hidden, any leftover discount expression is ignored.
        val discount = if (prefs.quickAddShowDiscount) AndroidMathEvaluator.evaluate(discountExpr) else 0.0
        val currency = if (prefs.quickAddShowForeignCurrency) fx.currency else FX_BASE_CURRENCY
        // The net is floored at zero: gross 100 with discount 120 resolves 0.0, not -20. A null
        // result means no usable rate was found for the currency.
        val resolved = fxQuickAddResolve((gross - discount).coerceAtLeast(0.0), discount, currency, fx.rate, fx.manual)
        // Only the first failing check is reported: a blank place and a zero amount together show
        // the place message.
        message = when {
            date == null -> "日期格式錯誤"
            prefs.quickAddShowPlaces && place.isBlank() -> "請輸入地點"
            gross <= 0.0 -> "請輸入金額"
            selectedCategory == null -> "請選擇類別"
            resolved == null -> "請輸入匯率"
            else -> null
        }
        // `message` already covers every failure; the repeated null tests let Kotlin smart-cast
        // `date`, `selectedCategory` and `resolved` for the call below.
        if (message != null || date == null || selectedCategory == null || resolved == null) return
        // Income is stored negative, as everywhere else in the ledger.
        val sign = if (selectedCategory.isIncome) -1 else 1
        // `Locale.US` keeps the digits ASCII on any device locale, giving the yyyy/MM/dd text the
        // rest of the ledger compares; month and year are also stored as separate columns.
        viewModel.addTransaction(
            date = String.format(Locale.US, "%04d/%02d/%02d", date.year, date.monthValue, date.dayOfMonth),
            place = place.trim(), category = selectedCategory.name, item = item.trim(),
            amount = sign * resolved.amountTwd, hashtag = hashtag.trim(), note = note.trim(),
            discountAmount = resolved.discountTwd, isAdvance = isAdvance,
            month = date.monthValue, year = date.year,
            origAmount = resolved.origAmount, origCurrency = resolved.origCurrency,
            fxRate = resolved.fxRate, fxSource = resolved.fxSource,
        )
        // The date and category are left as they were, so several rows for the same day and
        // category can be entered in a row.
        place = ""; item = ""; amountExpr = "0"; discountExpr = "0"; hashtag = ""; note = ""; isAdvance = false
        // Reopens the calculator on the amount for the next entry.
        target = QuickAddAmountTarget.MAIN
        // The confirmation stays on screen until the next save replaces or clears it.
        message = "已儲存"
    }

    // The whole form scrolls because the calculator and the optional rows can exceed the screen
    // height.
    Column(
        modifier = modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // `isError` flags an unparseable date while typing, before save is pressed.
        OutlinedTextField(
            value = dateText, onValueChange = { dateText = it }, label = { Text("日期") }, singleLine = true,
            isError = date == null, modifier = Modifier.fillMaxWidth().testTag("date_input"),
        )
        // Place is required only when this row is shown, matching the check in `save()`.
        if (prefs.quickAddShowPlaces) {
            Text("地點", style = MaterialTheme.typography.labelMedium)
            // Receives the current user's id and all transactions; the picked or typed text
            // replaces `place`.
            HistoryPlaceInput(user.id, transactions, place) { place = it }
        }
        // Chips scroll sideways for long category lists; a tap stores the name, and selection is
        // compared against the resolved category so the fallback chip is highlighted.
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Uses the same category list that `selectedCategory` searches.
            categories.forEach { cat ->
                FilterChip(
                    selected = cat == selectedCategory, onClick = { category = cat.name },
                    label = { Text(cat.name) }, modifier = Modifier.testTag("category_${cat.name}"),
                )
            }
        }
        OutlinedTextField(
            value = item, onValueChange = { item = it }, label = { Text("項目") }, singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("item_input"),
        )
        // The amount row shows the raw expression, not its evaluated value.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The symbol follows the currency that `save()` will use: the foreign one only when
            // that preference is on.
            Text(
                "金額 ${fxSymbol(if (prefs.quickAddShowForeignCurrency) fx.currency else FX_BASE_CURRENCY)} $amountExpr",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.clickable { target = QuickAddAmountTarget.MAIN }.testTag("amount_input"),
            )
            // Tapping the chip toggles the inline rate row.
            if (prefs.quickAddShowForeignCurrency) {
                FxCurrencyChip(fx.currency, fx.rowVisible) { fx.rowVisible = !fx.rowVisible }
            }
        }
        // The row needs both the preference and the chip's toggle.
        if (prefs.quickAddShowForeignCurrency && fx.rowVisible) {
            FxInlineRow(fx, onCurrencyChange = { fx.currency = it }, onClose = { fx.rowVisible = false })
        }
        // Tapping the discount label points the shared calculator at `discountExpr`.
        if (prefs.quickAddShowDiscount) {
            Text(
                "折扣 $discountExpr",
                modifier = Modifier.clickable { target = QuickAddAmountTarget.DISCOUNT }.testTag("discount_input"),
            )
        }
        // The lambda captures `t`, so each key edits the field that was active when the calculator
        // was composed. Confirming sets `target` to null and hides it until a label is tapped
        // again.
        target?.let { t ->
            AndroidCalculator(
                expression = if (t == QuickAddAmountTarget.MAIN) amountExpr else discountExpr,
                onExpressionChange = { if (t == QuickAddAmountTarget.MAIN) amountExpr = it else discountExpr = it },
                onConfirmAndCollapse = { target = null },
            )
        }
        // Tags, notes and the advance checkbox are each shown only when their preference is on.
        if (prefs.quickAddShowTags) {
            OutlinedTextField(
                value = hashtag, onValueChange = { hashtag = it }, label = { Text("標籤 (#)") }, singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("hashtag_input"),
            )
        }
        if (prefs.quickAddShowNotes) {
            OutlinedTextField(
                value = note, onValueChange = { note = it }, label = { Text("備註") },
                modifier = Modifier.fillMaxWidth().testTag("note_input"),
            )
        }
        // Checking marks the saved row as an advance; `save()` unchecks it afterwards.
        if (prefs.quickAddShowReimbursable) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(isAdvance, { isAdvance = it }, Modifier.testTag("advance_check"))
                Text("代墊（待收回）")
            }
        }
        // Shows the last validation error or the save confirmation.
        message?.let { Text(it, color = MaterialTheme.colorScheme.primary, modifier = Modifier.testTag("quickadd_message")) }
        // Every press re-runs all validation.
        Button(onClick = { save() }, modifier = Modifier.fillMaxWidth().testTag("quickadd_save")) { Text("儲存") }
    }
}
