package com.example.data.repository

import com.example.data.remote.SupabaseClient
import com.example.data.remote.SupabaseFxRateDto
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Looks up TWD exchange rates for the currencies in [SUPPORTED_CURRENCIES]
 * (USD, JPY, EUR, KRW, CNY, HKD, THB). A rate is returned only when a real,
 * parseable rate row exists. Failure is modelled as `null` — never as a
 * fabricated/hard-coded fallback.
 */
class FxRateRepository(
    private val today: () -> LocalDate = { LocalDate.now() },
    private val fetch: suspend (currencyEq: String, dateLte: String) -> SupabaseFxRateDto? =
        { currencyEq, dateLte ->
            // Queries rate rows for the currency dated on or before the
            // given date and takes the first row returned, if any.
            SupabaseClient.api.getFxRates(
                "eq.$currencyEq",
                "lte.$dateLte",
            ).firstOrNull()
        },
) {

    // Exact-date results are immutable (a published rate never changes), so
    // they are cached for the session. EARLIER/NOT_PUBLISHED results are
    // re-queried so a later sync can still produce EXACT.
    private val exactCache = ConcurrentHashMap<String, FxRate>()

    /**
     * The rate for [currency] on [date].
     *
     * Returns a rate **only when a real, parseable row exists**. A missing row,
     * a non-positive rate, errors or a timeout return `null`; callers must then
     * produce no conversion result.
     */
    suspend fun lookup(currency: String, date: LocalDate): FxRate? {
        // The key joins the currency and the ISO date text, e.g. "JPY@" plus yyyy-MM-dd, so each
        // currency and day pair is cached separately.
        val cacheKey = "$currency@$date"
        exactCache[cacheKey]?.let { return it } // EXACT-only cache

        // A thrown error, a timeout after FETCH_TIMEOUT_MS and an empty result all end as null
        // here.
        val row = try {
            withTimeoutOrNull(FETCH_TIMEOUT_MS) {
                fetch(currency, date.toString())
            }
        } catch (e: Exception) {
            null
        } ?: return null
        // This is checked before anything is built, so a zero or negative rate is never returned
        // or cached.
        if (row.twdPerUnit <= 0.0) return null

        // The rate reports the row's own date, which may be earlier than the requested one; it
        // must be ISO yyyy-MM-dd.
        val usedDate = LocalDate.parse(row.rateDate)
        val rate = FxRate(
            row.twdPerUnit,
            usedDate,
            classify(requested = date, used = usedDate, today = today()),
        )
        if (rate.kind == FxRateKind.EXACT) {
            // Exact-date results are immutable (a published rate never
            // changes), so they are safe to cache for the session.
            exactCache[cacheKey] = rate
        }
        // EARLIER/NOT_PUBLISHED are not cached.
        return rate
    }

    companion object {
        /**
         * The ISO currency codes supported for rate lookups.
         */
        val SUPPORTED_CURRENCIES: List<String> = listOf("USD", "JPY", "EUR", "KRW", "CNY", "HKD", "THB")

        // a lookup that does not resolve within this budget is treated
        // the same as any other failure: no rate → no conversion.
        const val FETCH_TIMEOUT_MS: Long = 5000L

        /**
         * Classify which [FxRateKind] a lookup result represents, relative to the date the rate was
         * requested for, the date the rate actually came from ([used]) and
         * "today" ([today]).
         *
         *   used == requested              → EXACT
         *   otherwise
         *     & requested < today          → EARLIER
         *     & requested >= today         → NOT_PUBLISHED (today's rate not out yet)
         *
         * Pure
         */
        internal fun classify(
            requested: LocalDate,
            used: LocalDate,
            today: LocalDate,
        ): FxRateKind {
            // If today is the requested day and the row is from yesterday, the result is
            // NOT_PUBLISHED. A requested day before today with an older row gives EARLIER, and
            // future days give NOT_PUBLISHED.
            if (used == requested) return FxRateKind.EXACT
            return if (!requested.isBefore(today)) FxRateKind.NOT_PUBLISHED
            else FxRateKind.EARLIER
        }
    }

}
