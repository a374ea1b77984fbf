package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One fx_rates row as getFxRates selects it: the rate's day (ISO yyyy-MM-dd) and TWD per unit.
 */
@JsonClass(generateAdapter = true)
data class SupabaseFxRateDto(
    @Json(name = "rate_date") val rateDate: String,
    @Json(name = "twd_per_unit") val twdPerUnit: Double
)
