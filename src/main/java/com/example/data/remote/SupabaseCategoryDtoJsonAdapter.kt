/*
 * Converts SupabaseCategoryDto to and from JSON with Moshi, using the snake_case keys named on the
 * DTO. fromJson reads the keys in any order into nullable locals and skips unknown ones. It builds
 * the object only after the whole JSON object has been read, so all seven keys must be present and
 * non-null. toJson writes all seven keys in a fixed order. The four member adapters are looked up
 * once from the Moshi instance passed in and are reused on every call.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated adapter for SupabaseCategoryDto.
 */
class SupabaseCategoryDtoJsonAdapter(moshi: Moshi) : JsonAdapter<SupabaseCategoryDto>() {
    /**
     * Indexes 0 to 6 of these names are the branches of the when in fromJson, so the list and the
     * branches must keep the same order.
     */
    private val options = JsonReader.Options.of("id", "user_id", "name", "icon_key", "color_hex", "is_income", "order_index")
    /**
     * All four String properties share this adapter. The last argument only names a property for
     * Moshi's error messages when no adapter is found.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "colorHex")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isIncome")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "orderIndex")

    override fun fromJson(reader: JsonReader): SupabaseCategoryDto {
        // Each local stays null until its key is read. A key given twice keeps its last value.
        var id: String? = null
        var userId: String? = null
        var name: String? = null
        var iconKey: String? = null
        var colorHex: Long? = null
        var isIncome: Boolean? = null
        var orderIndex: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a name that is not in options. The else branch then skips
            // both that name and its value, so extra columns in a row are ignored.
            when (reader.selectName(options)) {
                // A JSON null fails at once with an error that names both the property and the
                // key, for example for "id": null.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id", reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                3 -> iconKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iconKey", "icon_key", reader)
                4 -> colorHex = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("colorHex", "color_hex", reader)
                5 -> isIncome = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isIncome", "is_income", reader)
                6 -> orderIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderIndex", "order_index", reader)
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // A key that never appeared is still null here and throws missingProperty. For example, an
        // object without order_index fails even when the other six keys are valid.
        return SupabaseCategoryDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            iconKey = iconKey ?: throw Util.missingProperty("iconKey", "icon_key", reader),
            colorHex = colorHex ?: throw Util.missingProperty("colorHex", "color_hex", reader),
            isIncome = isIncome ?: throw Util.missingProperty("isIncome", "is_income", reader),
            orderIndex = orderIndex ?: throw Util.missingProperty("orderIndex", "order_index", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SupabaseCategoryDto?) {
        // A null DTO is refused outright. Callers that need to write null must wrap this adapter
        // with nullSafe().
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("icon_key")
        stringAdapter.toJson(writer, value.iconKey)
        writer.name("color_hex")
        longAdapter.toJson(writer, value.colorHex)
        writer.name("is_income")
        booleanAdapter.toJson(writer, value.isIncome)
        writer.name("order_index")
        intAdapter.toJson(writer, value.orderIndex)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(SupabaseCategoryDto)"
}
