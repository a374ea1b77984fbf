/*
 * Moshi decodes and encodes a transaction record by mapping its snake_case JSON keys to Kotlin
 * properties, with defaults filling keys that are absent.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With the generated adapter, a missing date fails decoding because it has no default. A null
 * value for a non-null field such as place or amount also fails. For nullable fields with
 * defaults, such as hashtag, an absent key yields the default, while an explicit null stays null.
 */
@JsonClass(generateAdapter = true)
data class SupabaseTransactionDto(
    @Json(name = "id") val id: String? = null,
    @Json(name = "user_id") val userId: String? = null,
    @Json(name = "date") val date: String,
    @Json(name = "place") val place: String = "",
    @Json(name = "category") val category: String = "",
    @Json(name = "item") val item: String = "",
    @Json(name = "amount") val amount: Double = 0.0,
    @Json(name = "hashtag") val hashtag: String? = "",
    @Json(name = "note") val note: String? = "",
    @Json(name = "discount_amount") val discountAmount: Double? = 0.0,
    @Json(name = "is_advance") val isAdvance: Boolean? = false,
    @Json(name = "advance_status") val advanceStatus: String? = "",
    @Json(name = "linked_advance_uuid") val linkedAdvanceUuid: String? = "",
    @Json(name = "month") val month: Int = 1,
    @Json(name = "year") val year: Int = 2026,
    @Json(name = "is_income") val isIncome: Boolean = false,
    @Json(name = "created_at") val createdAt: String? = null,
    @Json(name = "orig_amount") val origAmount: Double? = null,
    @Json(name = "orig_currency") val origCurrency: String? = null,
    @Json(name = "fx_rate") val fxRate: Double? = null,
    @Json(name = "fx_source") val fxSource: String? = null
)
