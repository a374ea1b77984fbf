/*
 * Converts SupabaseAuthResponse to and from JSON through Moshi. fromJson reads fields by name
 * index into locals and clears a bit in mask0 for each defaulted property it meets. It then calls
 * the primary constructor if all three arrived, or else the Kotlin synthetic defaults constructor
 * with the mask so absent fields take their declared defaults. toJson writes all five properties
 * in fixed order, refresh_token included even when null. Required fields that are absent or null
 * raise JsonDataException.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [SupabaseAuthResponse].
 */
class SupabaseAuthResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SupabaseAuthResponse>() {
  /**
   * The positions of these names are the indices matched by the when branches in fromJson, so
   * reordering them would route values to the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_token",
      "token_type", "expires_in", "refresh_token", "user")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "expiresIn")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "refreshToken")

  private val supabaseUserDtoAdapter: JsonAdapter<SupabaseUserDto> =
      moshi.adapter(SupabaseUserDto::class.java, emptySet(), "user")

  /**
   * Holds the reflective constructor once it has been looked up; Volatile makes the cached
   * reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<SupabaseAuthResponse>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SupabaseAuthResponse").append(')') }

  override fun fromJson(reader: JsonReader): SupabaseAuthResponse {
    var accessToken: String? = null
    var tokenType: String? = null
    // expiresIn starts at 0L rather than null; if the JSON lacks it, its set mask bit makes the
    // defaults constructor ignore this placeholder.
    var expiresIn: Long? = 0L
    var refreshToken: String? = null
    var user: SupabaseUserDto? = null
    // Each set bit means use the default for that parameter position: bit 1 is tokenType, bit 2
    // expiresIn and bit 3 refreshToken.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken",
            "access_token", reader)

        1 -> {
          tokenType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokenType",
              "token_type", reader)
          mask0 = mask0 and 0x00000002.inv()
        }

        2 -> {
          expiresIn = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresIn",
              "expires_in", reader)
          mask0 = mask0 and 0x00000004.inv()
        }

        3 -> {
          refreshToken = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }

        // user has no default, so it clears no mask bit and is checked for absence only after the
        // object ends.
        4 -> user = supabaseUserDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user",
            "user", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bits 1, 2 and 3 from -1 gives 0xfffffff1, so equality means every defaulted field
    // was present. For example, JSON without expires_in leaves bit 2 set, giving 0xfffffff5, and
    // the else branch substitutes 3600.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults are present.
      return SupabaseAuthResponse(
          accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token",
              reader),
          tokenType = tokenType as String,
          expiresIn = expiresIn!!,
          refreshToken = refreshToken,
          user = user ?: throw Util.missingProperty("user", "user", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SupabaseAuthResponse> = this.constructorRef ?:
          SupabaseAuthResponse::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Long::class.javaPrimitiveType, String::class.java,
          SupabaseUserDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // Arguments follow the declared parameter order, then the mask, then null for the marker
      // parameter.
      return localConstructor.newInstance(
          accessToken ?: throw Util.missingProperty("accessToken", "access_token", reader),
          tokenType,
          expiresIn,
          refreshToken,
          user ?: throw Util.missingProperty("user", "user", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: SupabaseAuthResponse?) {
    // A null value cannot be written by this adapter; callers wanting null output must use the
    // nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value.accessToken)
    writer.name("token_type")
    stringAdapter.toJson(writer, value.tokenType)
    writer.name("expires_in")
    longAdapter.toJson(writer, value.expiresIn)
    writer.name("refresh_token")
    nullableStringAdapter.toJson(writer, value.refreshToken)
    writer.name("user")
    supabaseUserDtoAdapter.toJson(writer, value.user)
    writer.endObject()
  }
}
