/*
 * Holds one hashtag record, with its owner, name and pinned flag, and maps the snake_case JSON
 * keys onto camelCase properties.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupabaseHashtagDto(
    @Json(name = "id") val id: String,
    @Json(name = "user_id") val userId: String,
    @Json(name = "name") val name: String,
    @Json(name = "is_pinned") val isPinned: Boolean
)
