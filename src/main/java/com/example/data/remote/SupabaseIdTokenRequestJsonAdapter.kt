/*
 * Converts SupabaseIdTokenRequest to and from JSON while keeping its constructor defaults for
 * provider and nonce. fromJson records in mask0 which of these keys were present. If both were
 * present, it calls the plain constructor. Otherwise it reflectively calls the constructor that
 * takes a mask and a marker, so Kotlin fills in defaults for the absent fields.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated adapter for SupabaseIdTokenRequest.
 */
class SupabaseIdTokenRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SupabaseIdTokenRequest>() {
    private val options = JsonReader.Options.of("provider", "id_token", "nonce")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "provider")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nonce")

    /**
     * Volatile so that a constructor cached by one thread is visible to the others; two racing
     * threads just look it up twice.
     */
    @Volatile
    private var constructorRef: Constructor<SupabaseIdTokenRequest>? = null

    override fun fromJson(reader: JsonReader): SupabaseIdTokenRequest {
        var provider: String? = null
        var idToken: String? = null
        var nonce: String? = null
        // All bits start set. Reading provider clears bit 0 (-1 becomes 0xFFFFFFFE) and reading
        // nonce clears bit 2. Bit 1 belongs to idToken, which has no default, so it is never
        // cleared.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    provider = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("provider", "provider", reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    idToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idToken", "id_token", reader)
                }
                2 -> {
                    nonce = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still counts as present, so it clears bit 2 and nonce
                    // stays null rather than taking the default.
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // With both keys read, the mask is -1 with bits 0 and 2 cleared, which is 0xFFFFFFFA. Bit
        // 0 is cleared only after a non-null provider read, which is what provider!! depends on.
        if (mask0 == 0xFFFFFFFA.toInt()) {
            return SupabaseIdTokenRequest(
                provider = provider!!,
                idToken = idToken ?: throw Util.missingProperty("idToken", "id_token", reader),
                nonce = nonce
            )
        }

        val localConstructor = constructorRef ?: SupabaseIdTokenRequest::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // Example: input with only id_token leaves mask0 at -1, so null is passed for provider and
        // nonce. Their set bits make Kotlin apply google and null, and the trailing null fills the
        // marker parameter.
        return localConstructor.newInstance(
            provider,
            idToken ?: throw Util.missingProperty("idToken", "id_token", reader),
            nonce,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SupabaseIdTokenRequest?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        
        writer.name("provider")
        stringAdapter.toJson(writer, value.provider)
        writer.name("id_token")
        stringAdapter.toJson(writer, value.idToken)
        writer.name("nonce")
        // The nonce name is always written, even when the value is null; the nullable adapter
        // accepts the null.
        nullableStringAdapter.toJson(writer, value.nonce)
        
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(SupabaseIdTokenRequest)"
}
