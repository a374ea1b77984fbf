package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every key is required and non-null; color_hex is the ARGB colour as a number.
 */
@JsonClass(generateAdapter = true)
data class SupabaseCategoryDto(
    @Json(name = "id") val id: String,
    @Json(name = "user_id") val userId: String,
    @Json(name = "name") val name: String,
    @Json(name = "icon_key") val iconKey: String,
    @Json(name = "color_hex") val colorHex: Long,
    @Json(name = "is_income") val isIncome: Boolean,
    @Json(name = "order_index") val orderIndex: Int
)
