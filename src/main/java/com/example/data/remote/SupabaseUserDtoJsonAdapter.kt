/*
 * Converts SupabaseUserDto to and from a two-key JSON object with Moshi. fromJson reads id and
 * email and records in a mask whether email appeared. If it did, the DTO is built directly;
 * otherwise a cached reflective defaults constructor supplies email's default. toJson writes both
 * keys back in the same order.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SupabaseUserDtoJsonAdapter(moshi: Moshi) : JsonAdapter<SupabaseUserDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "email")

  /**
   * Non-null adapter for id; fromJson rejects a null result from it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "email")

  /**
   * This caches the defaults constructor so its reflective lookup happens only on first use per
   * adapter.
   */
  @Volatile
  private var constructorRef: Constructor<SupabaseUserDto>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SupabaseUserDto").append(')') }

  override fun fromJson(reader: JsonReader): SupabaseUserDto {
    var id: String? = null
    var email: String? = null
    // Only email's bit 1 is tracked; id has no bit and its absence is caught after the loop.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = stringAdapter.fromJson(reader)
          // An explicit null id is rejected here, while an absent id is rejected after the loop.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xfffffffd means email was read. For example, an object with only an id key leaves mask0 at
    // -1, so the reflective path runs and email takes its default.
    if (mask0 == 0xfffffffd.toInt()) {
      if (id == null) {
        throw Util.missingProperty("id", "id", reader)
      }
      return SupabaseUserDto(id, email)
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SupabaseUserDto> = this.constructorRef ?:
          SupabaseUserDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      if (id == null) {
        throw Util.missingProperty("id", "id", reader)
      }
      // mask0 with bit 1 still set tells the constructor to use email's default, and the trailing
      // null fills the marker slot.
      return localConstructor.newInstance(id, email, mask0, null)
    }
  }

  /**
   * A null DTO throws rather than writing JSON null; nullable positions need nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: SupabaseUserDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.endObject()
  }
}
