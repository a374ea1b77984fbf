/*
 * Converts SupabaseRecurringTransactionDto to and from a JSON object, with one Moshi adapter per
 * value type shared by every field of that type. Reading matches each key against a fixed option
 * list and stores its value in a nullable local. The DTO is built only after the whole object is
 * consumed, so keys may arrive in any order. Writing emits all twelve keys in a fixed order, and a
 * null field value, a missing key or a null DTO ends in an exception rather than a partial object.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SupabaseRecurringTransactionDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SupabaseRecurringTransactionDto>() {
    /**
     * Each name's position here is the index selectName returns, so the when branches in fromJson
     * depend on this exact order; inserting a name would shift every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "user_id", "item", "place",
        "category", "amount", "is_income", "hashtag", "day_of_month", "is_enabled",
        "last_executed_month_year", "order_index")

    /**
     * This one String adapter serves all seven string fields; the trailing name is only the
     * property reported in error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * Likewise, the Double, Boolean and Int adapters each serve every field of their type, so
     * isIncome and isEnabled share one Boolean adapter.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
        emptySet(), "amount")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isIncome")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "dayOfMonth")

    /**
     * The capacity 53 is the exact length of the result: 21 characters for the prefix, 31 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("SupabaseRecurringTransactionDto").append(')') }

    override fun fromJson(reader: JsonReader): SupabaseRecurringTransactionDto {
        // Each local starts as null, so after the loop null means the key never appeared; a key
        // repeated in the input simply overwrites the earlier value.
        var id: String? = null
        var userId: String? = null
        var item: String? = null
        var place: String? = null
        var category: String? = null
        var amount: Double? = null
        var isIncome: Boolean? = null
        var hashtag: String? = null
        var dayOfMonth: Int? = null
        var isEnabled: Boolean? = null
        var lastExecutedMonthYear: String? = null
        var orderIndex: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName yields -1 for any name not in options, which goes to the skipping branch
            // instead of failing.
            when (reader.selectName(options)) {
                // A key present with a JSON null is rejected at once, naming both the Kotlin
                // property and the JSON key, rather than being treated as absent.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)

                1 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                    "user_id", reader)

                2 -> item = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("item",
                    "item", reader)

                3 -> place = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("place",
                    "place", reader)

                4 -> category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
                    "category", reader)

                5 -> amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount",
                    "amount", reader)

                6 -> isIncome = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isIncome",
                    "is_income", reader)

                7 -> hashtag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hashtag",
                    "hashtag", reader)

                8 -> dayOfMonth = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dayOfMonth",
                    "day_of_month", reader)

                9 -> isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled",
                    "is_enabled", reader)

                10 -> lastExecutedMonthYear = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("lastExecutedMonthYear", "last_executed_month_year", reader)

                11 -> orderIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderIndex",
                    "order_index", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject runs before the required-field checks, so a missing key is reported only after
        // the whole object has been read.
        reader.endObject()
        // For example, input that holds every key except order_index passes the loop but fails
        // here on orderIndex with a missing-property error.
        return SupabaseRecurringTransactionDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
            item = item ?: throw Util.missingProperty("item", "item", reader),
            place = place ?: throw Util.missingProperty("place", "place", reader),
            category = category ?: throw Util.missingProperty("category", "category", reader),
            amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
            isIncome = isIncome ?: throw Util.missingProperty("isIncome", "is_income", reader),
            hashtag = hashtag ?: throw Util.missingProperty("hashtag", "hashtag", reader),
            dayOfMonth = dayOfMonth ?: throw Util.missingProperty("dayOfMonth", "day_of_month",
                reader),
            isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "is_enabled", reader),
            lastExecutedMonthYear = lastExecutedMonthYear ?:
                throw Util.missingProperty("lastExecutedMonthYear", "last_executed_month_year",
                    reader),
            orderIndex = orderIndex ?: throw Util.missingProperty("orderIndex", "order_index",
                reader),
        )
    }

    /**
     * Unlike fromJson, this writes keys in one fixed order and always emits all twelve, since no
     * field of the DTO can be null.
     */
    override fun toJson(writer: JsonWriter, value_: SupabaseRecurringTransactionDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("item")
        stringAdapter.toJson(writer, value_.item)
        writer.name("place")
        stringAdapter.toJson(writer, value_.place)
        writer.name("category")
        stringAdapter.toJson(writer, value_.category)
        writer.name("amount")
        doubleAdapter.toJson(writer, value_.amount)
        writer.name("is_income")
        booleanAdapter.toJson(writer, value_.isIncome)
        writer.name("hashtag")
        stringAdapter.toJson(writer, value_.hashtag)
        writer.name("day_of_month")
        intAdapter.toJson(writer, value_.dayOfMonth)
        writer.name("is_enabled")
        booleanAdapter.toJson(writer, value_.isEnabled)
        writer.name("last_executed_month_year")
        stringAdapter.toJson(writer, value_.lastExecutedMonthYear)
        writer.name("order_index")
        intAdapter.toJson(writer, value_.orderIndex)
        writer.endObject()
    }
}
