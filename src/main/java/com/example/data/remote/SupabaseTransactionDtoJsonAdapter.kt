/*
 * Converts SupabaseTransactionDto objects to and from JSON objects with snake_case keys, using
 * Moshi. fromJson walks the object once. It matches each key against a fixed option list, reads
 * the value with one of seven type adapters, and clears that key's bit in a mask. When every
 * tracked key arrived, it calls the DTO's constructor directly; otherwise it calls a cached
 * reflective constructor that takes the mask and fills absent properties with their defaults.
 * toJson writes all twenty-one keys in the same order, and the only state kept between calls is
 * the type adapters and the cached constructor.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SupabaseTransactionDtoJsonAdapter(moshi: Moshi) : JsonAdapter<SupabaseTransactionDto>() {
  /**
   * Key order fixes the index that selectName returns, so case n in fromJson and bit n of the mask
   * both refer to the n-th key here; inserting or reordering a key shifts every later case and
   * mask constant.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "user_id", "date",
      "place", "category", "item", "amount", "hashtag", "note", "discount_amount",
      "is_advance", "advance_status", "linked_advance_uuid", "month", "year", "is_income",
      "created_at", "orig_amount", "orig_currency", "fx_rate", "fx_source")

  /**
   * There is one adapter per Kotlin type, shared by every property of that type; the trailing
   * string names the first property that uses it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * Non-null String adapter: fromJson null-checks every value it returns and throws on null, so a
   * non-null property never holds null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "date")

  /**
   * The primitive class is used for non-null properties and the boxed javaObjectType for nullable
   * ones, which keeps Kotlin nullability in Moshi's adapter lookup.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "amount")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "discountAmount")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isAdvance")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "month")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isIncome")

  @Volatile
  private var constructorRef: Constructor<SupabaseTransactionDto>? = null

  /**
   * 44 is only the builder's starting capacity, equal to the length of the finished label.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("SupabaseTransactionDto").append(')') }

  /**
   * Unknown keys are skipped, and a repeated key overwrites the earlier value. An explicit null
   * for a non-null property, or a missing date, raises Moshi's JsonDataException through Util.
   */
  override fun fromJson(reader: JsonReader): SupabaseTransactionDto {
    var id: String? = null
    var userId: String? = null
    var date: String? = null
    var place: String? = null
    var category: String? = null
    var item: String? = null
    // Non-null locals start at placeholder values; when their bit is still set at the end, the
    // defaults constructor ignores the placeholder and evaluates the property's default.
    var amount: Double? = 0.0
    var hashtag: String? = null
    var note: String? = null
    var discountAmount: Double? = null
    var isAdvance: Boolean? = null
    var advanceStatus: String? = null
    var linkedAdvanceUuid: String? = null
    var month: Int? = 0
    var year: Int? = 0
    var isIncome: Boolean? = false
    var createdAt: String? = null
    var origAmount: Double? = null
    var origCurrency: String? = null
    var fxRate: Double? = null
    var fxSource: String? = null
    // Every bit starts set, and each bit n is cleared once the n-th key has been read. Date's bit
    // 2 is never cleared, so a missing date is caught by the explicit checks after the loop.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Skipping both the name and the value keeps the reader aligned on the next name.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null is stored as null and still counts as present, because bit 0 is cleared
          // regardless.
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          userId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          date = stringAdapter.fromJson(reader)
          // The error names both the Kotlin property and the JSON key, which differ for snake_case
          // keys such as is_income.
          if (date == null) {
            throw Util.unexpectedNull("date", "date", reader)
          }
        }
        3 -> {
          place = stringAdapter.fromJson(reader)
          if (place == null) {
            throw Util.unexpectedNull("place", "place", reader)
          }
          // The bit is cleared only after the null check passes, so a cleared bit for a non-null
          // property guarantees a non-null value, which the casts below rely on.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          category = stringAdapter.fromJson(reader)
          if (category == null) {
            throw Util.unexpectedNull("category", "category", reader)
          }
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          item = stringAdapter.fromJson(reader)
          if (item == null) {
            throw Util.unexpectedNull("item", "item", reader)
          }
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // A fractional or non-numeric value fails inside the adapter itself, before this null
          // check.
          amount = doubleAdapter.fromJson(reader)
          if (amount == null) {
            throw Util.unexpectedNull("amount", "amount", reader)
          }
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          hashtag = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          note = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          discountAmount = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          isAdvance = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          advanceStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          linkedAdvanceUuid = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          // The value must fit an Int, because the Int adapter does the conversion.
          month = intAdapter.fromJson(reader)
          if (month == null) {
            throw Util.unexpectedNull("month", "month", reader)
          }
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          year = intAdapter.fromJson(reader)
          if (year == null) {
            throw Util.unexpectedNull("year", "year", reader)
          }
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          isIncome = booleanAdapter.fromJson(reader)
          if (isIncome == null) {
            throw Util.unexpectedNull("isIncome", "is_income", reader)
          }
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          origAmount = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          origCurrency = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          fxRate = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          fxSource = nullableStringAdapter.fromJson(reader)
          // This is the last option at index 20, so bits 21 to 31 are never cleared and stay set
          // in every final mask.
          mask0 = mask0 and 0xffefffff.toInt()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xffe00004 is the mask once bits 0 to 20 are all cleared except bit 2, meaning every tracked
    // key was present. For example, a payload missing only note leaves bit 8 set, giving
    // 0xffe00104, which takes the reflective branch.
    if (mask0 == 0xffe00004.toInt()) {
      if (date == null) {
        throw Util.missingProperty("date", "date", reader)
      }
      // The casts and !! cannot fail here, because each of those bits was cleared only after a
      // non-null read.
      return SupabaseTransactionDto(
        id,
        userId,
        date,
        place as String,
        category as String,
        item as String,
        amount!!,
        hashtag,
        note,
        discountAmount,
        isAdvance,
        advanceStatus,
        linkedAdvanceUuid,
        month!!,
        year!!,
        isIncome!!,
        createdAt,
        origAmount,
        origCurrency,
        fxRate,
        fxSource)
    } else {
      // The parameter list is the 21 property types followed by the Int mask and the marker that
      // select the defaults constructor. It must mirror the DTO's constructor exactly, or
      // getDeclaredConstructor throws NoSuchMethodException.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SupabaseTransactionDto> =
          this.constructorRef ?: SupabaseTransactionDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Double::class.javaPrimitiveType, String::class.java,
          String::class.java, Double::class.javaObjectType, Boolean::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
          Double::class.javaObjectType, String::class.java, Double::class.javaObjectType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // Caching the constructor here means the next call reuses it instead of searching
              // again.
              this.constructorRef = it }
      // Date is checked again here because this branch runs whenever any tracked key is absent,
      // including payloads that also lack date.
      if (date == null) {
        throw Util.missingProperty("date", "date", reader)
      }
      // Each parameter whose bit in mask0 is still set takes its default instead of the null or
      // placeholder passed here; the trailing null fills the marker slot.
      return localConstructor.newInstance(
        id,
        userId,
        date,
        place,
        category,
        item,
        amount,
        hashtag,
        note,
        discountAmount,
        isAdvance,
        advanceStatus,
        linkedAdvanceUuid,
        month,
        year,
        isIncome,
        createdAt,
        origAmount,
        origCurrency,
        fxRate,
        fxSource,
        mask0,
        null
      )
    }
  }

  /**
   * A null DTO throws instead of being written as JSON null; callers needing null output must wrap
   * the adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: SupabaseTransactionDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written under the same names, and in the same order, that fromJson accepts.
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("user_id")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("date")
    stringAdapter.toJson(writer, value_.date)
    writer.name("place")
    stringAdapter.toJson(writer, value_.place)
    writer.name("category")
    stringAdapter.toJson(writer, value_.category)
    writer.name("item")
    stringAdapter.toJson(writer, value_.item)
    writer.name("amount")
    doubleAdapter.toJson(writer, value_.amount)
    writer.name("hashtag")
    nullableStringAdapter.toJson(writer, value_.hashtag)
    writer.name("note")
    nullableStringAdapter.toJson(writer, value_.note)
    writer.name("discount_amount")
    nullableDoubleAdapter.toJson(writer, value_.discountAmount)
    writer.name("is_advance")
    nullableBooleanAdapter.toJson(writer, value_.isAdvance)
    writer.name("advance_status")
    nullableStringAdapter.toJson(writer, value_.advanceStatus)
    writer.name("linked_advance_uuid")
    nullableStringAdapter.toJson(writer, value_.linkedAdvanceUuid)
    writer.name("month")
    intAdapter.toJson(writer, value_.month)
    writer.name("year")
    intAdapter.toJson(writer, value_.year)
    writer.name("is_income")
    booleanAdapter.toJson(writer, value_.isIncome)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.name("orig_amount")
    nullableDoubleAdapter.toJson(writer, value_.origAmount)
    writer.name("orig_currency")
    nullableStringAdapter.toJson(writer, value_.origCurrency)
    writer.name("fx_rate")
    nullableDoubleAdapter.toJson(writer, value_.fxRate)
    writer.name("fx_source")
    nullableStringAdapter.toJson(writer, value_.fxSource)
    writer.endObject()
  }
}
