/*
 * Builds the quick-add dialog's foreign-currency controls: a chip that shows the current currency
 * and its expanded state, a horizontally scrolling currency picker, and a rate line that can
 * switch into manual entry. FxRateEffect and FxInlineRow share one QuickAddFxState. The effect
 * writes the looked-up rate, date and kind and sets the loading flag, while the rate field's
 * callback overwrites the rate and marks it manual. The picker reports a choice through
 * onCurrencyChange, and because the effect is keyed on the state's currency, a new lookup runs
 * once that value changes. Helpers map codes to display symbols and convert foreign amounts to
 * whole TWD.
 */
package com.example.ui.screens.quickadd

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.repository.FxRateRepository
import com.example.ui.MainViewModel
import java.time.LocalDate
import java.util.Locale

/*
 * 記帳視窗「外幣／匯率」功能的 UI 元件。
 */

/** 外幣本位基準（台幣）。 */
const val FX_BASE_CURRENCY = "TWD"

/**
 * Symbols exist only for these seven codes, and TWD is not among them.
 */
private val FX_SYMBOLS = mapOf(
    "USD" to "US$", "JPY" to "¥", "EUR" to "€",
    "KRW" to "₩", "CNY" to "CN¥", "HKD" to "HK$", "THB" to "฿",
)

/**
 * Any code without an entry falls back to the code itself, so "GBP" gives "GBP" and
 * FX_BASE_CURRENCY gives "TWD".
 */
fun fxSymbol(currency: String): String = FX_SYMBOLS[currency] ?: currency

/** 外幣金額折算台幣：四捨五入至整數。 */
fun fxToTwd(amount: Double, rate: Double): Double = Math.round(amount * rate).toDouble()

/** 啟用且幣別不是台幣時查詢當日匯率；enabled、幣別、日期或 refreshKey 變動即重查，查詢前先清空匯率狀態。 */
@Composable
fun FxRateEffect(
    state: QuickAddFxState,
    enabled: Boolean,
    date: LocalDate,
    viewModel: MainViewModel,
) {
    // A change to any of these four keys cancels the running coroutine and launches a new one.
    // Bumping refreshKey therefore forces a fresh lookup even when currency and date are
    // unchanged.
    LaunchedEffect(enabled, state.currency, date, state.refreshKey) {
        // resetRate runs before the early return, so switching back to TWD or disabling the
        // feature also resets the rate state.
        state.resetRate()
        // TWD is the base, so no lookup is made for it, and loading is never set on this path.
        if (!enabled || state.currency == FX_BASE_CURRENCY) return@LaunchedEffect
        // FxInlineRow reads this flag to show the "查詢中…" note in place of the source label.
        state.loading = true
        // The lookup takes the currency and the dialog's date, and the result carries the date it
        // actually used, which can differ from the requested one.
        val result = viewModel.lookupFxRate(state.currency, date)
        // loading is cleared whether or not a result came back, so a failed lookup does not leave
        // the note stuck on "查詢中…".
        state.loading = false
        // On a null result nothing is written, so rate, usedDate and kind stay as resetRate left
        // them and the field shows "—" if rate is null.
        if (result != null) {
            // These three writes overwrite any manual rate typed before this run. The manual flag
            // itself is left as this run found it.
            state.rate = result.rate
            state.usedDate = result.usedDate
            state.kind = result.kind
        }
    }
}

/**
 * 記帳視窗外幣膠囊。
 * 展開中或幣別非台幣時以主色強調。
 */
@Composable
fun FxCurrencyChip(
    currency: String,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    // Emphasis depends on either condition, so an expanded chip is highlighted even while TWD is
    // selected.
    val foreign = expanded || currency != FX_BASE_CURRENCY
    val fg = if (foreign) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    // A zero minimum interactive size stops the clickable Surface from being padded out to the
    // Material minimum touch target, which keeps the chip compact inside the dialog row.
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
        Surface(
            onClick = onClick,
            shape = RoundedCornerShape(12.dp),
            color = if (foreign) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f)
                    else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
            border = BorderStroke(
                if (foreign) 1.5.dp else 1.dp,
                if (foreign) fg else MaterialTheme.colorScheme.outlineVariant,
            ),
            modifier = Modifier.testTag("fx_currency_chip"),
        ) {
            // The small padding and 2dp gap keep the code label and arrow tight together.
            Row(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Shows the raw code, such as "USD", rather than the symbol from fxSymbol.
                Text(
                    currency,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = if (foreign) FontWeight.Bold else FontWeight.Medium
                    ),
                    color = fg,
                )
                // The arrow points up while expanded and down while collapsed. It is decorative,
                // so it has no content description.
                Icon(
                    if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    tint = fg,
                    modifier = Modifier.size(13.dp),
                )
            }
        }
    }
}

/**
 * 幣別膠囊列。
 * 以 TWD 為基底，其後接 [FxRateRepository.SUPPORTED_CURRENCIES]；整列可水平捲動。
 */
@Composable
fun FxCurrencyPicker(
    selected: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The scroll position is remembered across recompositions, so selecting a pill does not jump
    // the row back to the start.
    val scroll = rememberScrollState()
    // The list is rebuilt on each composition with TWD always first. If selected is not in it, no
    // pill is highlighted.
    val options = listOf(FX_BASE_CURRENCY) + FxRateRepository.SUPPORTED_CURRENCIES
    // A fixed height keeps all pills the same size whatever the font metrics of each code.
    val pillHeight = 38.dp
    Row(
        modifier = modifier.horizontalScroll(scroll),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each pill sends its own code to onSelect, including the code that is already selected.
        options.forEach { currency ->
            val isSelected = selected == currency
            // A selected pill is filled with the primary colour and its border matches, so the
            // border does not show as a separate ring.
            Surface(
                onClick = { onSelect(currency) },
                shape = RoundedCornerShape(20.dp),
                color = if (isSelected) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                border = BorderStroke(
                    1.dp,
                    if (isSelected) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f),
                ),
                modifier = Modifier.height(pillHeight),
            ) {
                // Centring in a Box keeps the label vertically centred within the fixed 38dp
                // height.
                Box(modifier = Modifier.padding(horizontal = 12.dp), contentAlignment = Alignment.Center) {
                    Text(
                        text = currency,
                        style = MaterialTheme.typography.labelMedium.copy(
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                        ),
                        color = if (isSelected) MaterialTheme.colorScheme.onPrimary
                                else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * 外幣列（幣別 chip 列 + 收合鈕 + 匯率列）。
 * 收合鈕為主色淡底圓圈、check icon；匯率列只有外幣模式才顯示。
 */
@Composable
fun FxInlineRow(
    state: QuickAddFxState,
    onCurrencyChange: (String) -> Unit,
    onClose: () -> Unit,
) {
    // The whole block is a tinted card under the amount field. The inner picker and rate line draw
    // on this background.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.16f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.4f)),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The picker takes weight 1f, so it gets whatever width the spacer and close icon
            // leave and scrolls inside that space.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                FxCurrencyPicker(
                    selected = state.currency,
                    onSelect = onCurrencyChange,
                    modifier = Modifier.weight(1f),
                )
                // The 6dp spacer separates the last visible pill from the close button.
                Spacer(Modifier.width(6.dp))
                // The close action sits on the icon itself through clickable, with clip applied
                // first so the ripple and tint background stay circular.
                Icon(
                    Icons.Filled.Check,
                    contentDescription = "收合外幣列",
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.14f))
                        .clickable(onClick = onClose)
                        .padding(2.dp),
                )
            }
            // Loading is checked before manual, so a lookup in progress shows "查詢中…" even if a
            // manual rate was typed earlier.
            if (state.currency != FX_BASE_CURRENCY) {
                // 手動鍵入的匯率標記為手動，並清除查詢來源資訊
                FxRateField(
                    currency = state.currency,
                    rate = state.rate,
                    note = if (state.loading) "查詢中…" else if (state.manual) "手動" else "參考匯率",
                    onRateTyped = { typed ->
                        state.rate = typed
                        state.manual = true
                        state.kind = null; state.usedDate = null
                    },
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

/**
 * 匯率單列：「1 X =」＋匯率數字＋edit icon＋右側來源文字；
 * 點 edit icon 即於同列轉為輸入框＋確認鈕，可手動鍵入匯率。
 */
@Composable
fun FxRateField(
    currency: String,
    rate: Double?,
    note: String,
    onRateTyped: (Double) -> Unit,
    modifier: Modifier = Modifier,
) {
    // editing and input are remembered per call site. They survive recomposition but not removal
    // of the field, which happens when the currency goes back to TWD.
    var editing by remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    fun commit() {
        // Input that cannot be parsed, or that is zero, negative or NaN, is dropped without a
        // callback. For example, "0" or "abc" leaves the rate unchanged, while " 31.5 " becomes
        // 31.5.
        input.trim().toDoubleOrNull()?.takeIf { it > 0 }?.let(onRateTyped)
        // Editing ends even when the input was rejected, so an invalid entry simply reverts to
        // showing the previous rate.
        editing = false
    }
    // Same zero touch-target override as the chip, so the 18dp icons do not enlarge the row.
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
    // The row spans full width so the trailing spacer can push the note to the right edge.
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The prefix stays visible in both modes, so only the number part swaps between text and
        // input.
        Text("1 $currency =", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        if (editing) {
            // The field is a fixed 88dp and single line. The decimal keyboard limits typical
            // entry, but commit still validates the text.
            BasicTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier
                    .width(88.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(horizontal = 8.dp, vertical = 2.dp)
                    .testTag("fx_rate_input"),
                textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, fontWeight = FontWeight.Bold),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
            // Committing happens only through this check icon; there is no IME action, so the
            // keyboard's done key does not save.
            Icon(
                Icons.Filled.Check,
                contentDescription = "確認匯率",
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(18.dp).clip(CircleShape).clickable { commit() }.padding(2.dp),
            )
        } else {
            // Locale.US forces a "." decimal separator and four places, so 0.21567 shows as
            // "0.2157", and a null rate shows "—".
            Text(
                rate?.let { "%.4f".format(Locale.US, it) } ?: "—",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
            )
            // The edit icon has a tinted circular background, unlike the confirm icon, to mark it
            // as the entry point.
            Icon(
                Icons.Filled.Edit,
                contentDescription = "修改匯率",
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.14f))
                    .clickable {
                        // The prefill uses the same US-locale format that commit parses, so 32.1
                        // becomes "32.1000" and parses back cleanly. With no rate the field starts
                        // empty.
                        input = rate?.let { "%.4f".format(Locale.US, it) } ?: ""
                        // Setting editing after input ensures the text field opens already holding
                        // the prefilled text.
                        editing = true
                    }
                    .padding(3.dp)
                    .testTag("fx_rate_edit"),
            )
        }
        // The weighted spacer absorbs the leftover width, so the note aligns right in both modes.
        Spacer(Modifier.weight(1f))
        // The note is whatever label the caller chose, for example "手動" after a manual entry.
        Text(note, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.5.sp))
    }
    }
}
