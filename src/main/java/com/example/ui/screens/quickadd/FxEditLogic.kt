package com.example.ui.screens.quickadd

import com.example.data.model.TransactionEntity
import java.time.LocalDate
import java.util.Locale
import kotlin.math.abs

/** Integral values print without decimals ("32" not "32.00"); others with two. */
fun formatFxEditNumber(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else String.format(Locale.US, "%.2f", value)

/**
 * Derive the values to seed the edit fields with. A foreign-currency row is seeded with its
 * original amounts, its stored discount converted back to the original currency and rounded to
 * 0.01. Does not read fxSource.
 */
fun fxEditInitial(tx: TransactionEntity): FxEditInitial {
    val origCurrency = tx.origCurrency
    val origRate = tx.fxRate
    // A zero or negative rate makes this a plain TWD row, since the discount is divided by the
    // rate below.
    val isFxRow = origCurrency != null && tx.origAmount != null && origRate != null && origRate > 0.0
    val rate = if (isFxRow) origRate else null

    val storedDiscount = tx.discountAmount
    // For example, a stored discount of 100 at rate 32 gives 3.125, which rounds to 3.13.
    val discount = if (isFxRow) Math.round(storedDiscount / rate!! * 100.0) / 100.0 else storedDiscount
    val net = if (isFxRow) tx.origAmount!! else abs(tx.amount)
    val appliedDiscount = if (tx.isIncome) 0.0 else discount
    // The amount field shows the gross (net plus discount) for expenses, while income rows leave
    // the discount out.
    val gross = net + appliedDiscount

    return FxEditInitial(
        isFxRow = isFxRow,
        currency = if (isFxRow) origCurrency!! else "TWD",
        rate = rate,
        discount = discount,
        amountText = formatFxEditNumber(gross),
        discountText = if (discount > 0) formatFxEditNumber(discount) else "",
    )
}

/**
 * Turn a row's typed (currency, amount, rate) into the amounts to SAVE, or null when incomplete.
 * TWD → amounts verbatim (orig fields cleared). Otherwise the net and discount are converted with
 * the rate, and `source` is stored verbatim.
 */
fun fxEditResolve(
    tx: TransactionEntity, initial: FxEditInitial,
    currency: String, rate: Double?, source: String,
    amountText: String, discountText: String, isIncome: Boolean,
): FxEditAmounts? {
    val grossTyped = amountText.toDoubleOrNull() ?: return null
    // A negative typed discount counts as its magnitude, and an unparsable one as zero.
    val appliedDiscount = if (isIncome) 0.0 else discountText.toDoubleOrNull()?.let { abs(it) } ?: 0.0
    // A discount above the amount gives a net of 0, never a negative one.
    val netTyped = (grossTyped - appliedDiscount).coerceAtLeast(0.0)

    if (currency == "TWD") {
        return FxEditAmounts(netTyped, appliedDiscount, null, null, null, null) // FX cleared, verbatim
    }
    // Any currency other than TWD needs a rate.
    if (rate == null) return null

    // An unchanged FX row keeps its stored TWD values exactly instead of re-converting them.
    val unchanged = initial.isFxRow &&
        currency == initial.currency &&
        amountText == initial.amountText &&
        discountText == initial.discountText &&
        rate == initial.rate

    // The unchanged check compares text exactly, so typing "32.0" over a seeded "32" re-converts.
    return FxEditAmounts(
        amountTwd = if (unchanged) abs(tx.amount) else fxToTwd(netTyped, rate),
        discountTwd = if (unchanged) tx.discountAmount else fxToTwd(appliedDiscount, rate),
        // orig user-entered net
        origAmount = if (unchanged) tx.origAmount else netTyped,
        origCurrency = currency,
        fxRate = rate,
        fxSource = source, // stored verbatim
    )
}

/** Parse the typed entry date: yyyy/M/d (or yyyy-M-d) → LocalDate, or null when malformed or invalid. */
fun parseEntryDate(text: String): LocalDate? {
    // Parts past the third are ignored, and a non-numeric part among the first three gives null.
    val parts = text.replace("-", "/").split("/").map { it.toIntOrNull() }
    val y = parts.getOrNull(0) ?: return null
    val m = parts.getOrNull(1) ?: return null
    val d = parts.getOrNull(2) ?: return null
    // LocalDate.of throws on an out-of-range month or day, such as day 31 in a 30-day month.
    return try {
        LocalDate.of(y, m, d)
    } catch (e: Throwable) {
        null
    }
}

/**
 * FX-resolve computation for the quick-add save: the amounts to SAVE, or null when the rate is
 * missing. TWD → amounts verbatim (orig fields cleared).
 */
fun fxQuickAddResolve(
    netAmount: Double,
    discount: Double,
    currency: String,
    rate: Double?,
    manual: Boolean,
): FxQuickAddAmounts? {
    // The rate is ignored for TWD.
    if (currency == "TWD") {
        return FxQuickAddAmounts(netAmount, discount, null, null, null, null)
    }
    if (rate == null) return null
    return FxQuickAddAmounts(
        amountTwd = fxToTwd(netAmount, rate),
        discountTwd = fxToTwd(discount, rate),
        origAmount = netAmount,
        origCurrency = currency,
        fxRate = rate,
        // always "mid" | "manual"
        fxSource = if (manual) "manual" else "mid",
    )
}
