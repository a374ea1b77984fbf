package com.example.stubs

import com.squareup.moshi.Moshi
import java.util.Base64

/**
 * Stands in for Google sign-in (the account picker and the ID token it hands back). The device's
 * account is [account], or else the system property `google.account` (an email). The ID token is
 * JWT-shaped (header.payload.signature, base64url, unsigned) with the email in its payload;
 * [SupabaseStandIn] reads it. No account configured: no token.
 */
object GoogleSignInStandIn {
    @Volatile
    var account: String? = null

    fun idToken(): String? {
        val email = account ?: System.getProperty("google.account") ?: return null
        return jwt(mapOf("iss" to "https://accounts.google.com", "email" to email))
    }

    internal fun jwt(claims: Map<String, Any?>): String {
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val payload = Moshi.Builder().build().adapter(Map::class.java).toJson(claims)
        return b64.encodeToString("""{"alg":"none"}""".toByteArray()) + "." +
            b64.encodeToString(payload.toByteArray()) + ".stand-in"
    }

    /** The payload's claims, or null when [token] is not JWT-shaped. */
    internal fun claims(token: String): Map<*, *>? = runCatching {
        val parts = token.split(".")
        if (parts.size != 3) return null
        Moshi.Builder().build().adapter(Map::class.java)
            .fromJson(String(Base64.getUrlDecoder().decode(parts[1])))
    }.getOrNull()
}
