/*
 * Carries an ID token and an optional nonce for a token sign-in request, with provider defaulting
 * to google.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupabaseIdTokenRequest(
    @Json(name = "provider") val provider: String = "google",
    @Json(name = "id_token") val idToken: String,
    @Json(name = "nonce") val nonce: String? = null
)
