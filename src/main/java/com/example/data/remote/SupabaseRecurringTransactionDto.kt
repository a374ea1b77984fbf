/*
 * Holds one recurring transaction in its JSON form: each @Json annotation maps a snake_case key
 * onto a camelCase Kotlin property, and SupabaseRecurringTransactionDtoJsonAdapter reads and
 * writes objects of this shape.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is non-null with no default, so a decoded object needs all twelve keys present
 * with non-null values.
 */
@JsonClass(generateAdapter = true)
data class SupabaseRecurringTransactionDto(
    @Json(name = "id") val id: String,
    @Json(name = "user_id") val userId: String,
    @Json(name = "item") val item: String,
    @Json(name = "place") val place: String,
    @Json(name = "category") val category: String,
    @Json(name = "amount") val amount: Double,
    @Json(name = "is_income") val isIncome: Boolean,
    @Json(name = "hashtag") val hashtag: String,
    @Json(name = "day_of_month") val dayOfMonth: Int,
    @Json(name = "is_enabled") val isEnabled: Boolean,
    @Json(name = "last_executed_month_year") val lastExecutedMonthYear: String,
    @Json(name = "order_index") val orderIndex: Int
)
