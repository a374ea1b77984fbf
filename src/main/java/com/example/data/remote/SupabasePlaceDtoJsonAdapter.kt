/*
 * Converts SupabasePlaceDto to and from JSON objects keyed id, user_id, name, is_pinned and
 * order_index. fromJson gathers fields into nullable locals in any order, skips unknown keys, and
 * builds the DTO only after endObject. Every key is therefore required, and none may be null.
 * toJson writes all five keys in a fixed order and reuses one adapter per value type.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated adapter for SupabasePlaceDto.
 */
class SupabasePlaceDtoJsonAdapter(moshi: Moshi) : JsonAdapter<SupabasePlaceDto>() {
    /**
     * The positions in this list are the indices the when in fromJson matches on, so adding a key
     * means adding a branch with the next number.
     */
    private val options = JsonReader.Options.of("id", "user_id", "name", "is_pinned", "order_index")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isPinned")
    /**
     * order_index has to be readable as an Int; the reader rejects values it cannot represent
     * exactly as an int.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "orderIndex")

    override fun fromJson(reader: JsonReader): SupabasePlaceDto {
        var id: String? = null
        var userId: String? = null
        var name: String? = null
        var isPinned: Boolean? = null
        var orderIndex: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id", reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                3 -> isPinned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPinned", "is_pinned", reader)
                // Example: "order_index": 3 sets orderIndex to 3, and a second order_index later
                // in the same object replaces it.
                4 -> orderIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderIndex", "order_index", reader)
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // An object lacking any of the five keys throws missingProperty here, after the whole
        // object has already been consumed.
        return SupabasePlaceDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            isPinned = isPinned ?: throw Util.missingProperty("isPinned", "is_pinned", reader),
            orderIndex = orderIndex ?: throw Util.missingProperty("orderIndex", "order_index", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SupabasePlaceDto?) {
        // A null value is refused outright; wrapping with nullSafe is how a null place can be
        // written.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("is_pinned")
        booleanAdapter.toJson(writer, value.isPinned)
        writer.name("order_index")
        intAdapter.toJson(writer, value.orderIndex)
        
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(SupabasePlaceDto)"
}
