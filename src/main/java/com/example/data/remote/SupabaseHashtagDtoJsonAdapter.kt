/*
 * Converts SupabaseHashtagDto to and from JSON objects keyed id, user_id, name and is_pinned.
 * fromJson reads the keys in any order into nullable locals and skips unknown keys. It builds the
 * DTO only after the object closes, so a missing key and an explicit null fail with different
 * errors. toJson writes all four keys in a fixed order, and one String adapter serves all three
 * string fields.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated adapter for SupabaseHashtagDto.
 */
class SupabaseHashtagDtoJsonAdapter(moshi: Moshi) : JsonAdapter<SupabaseHashtagDto>() {
    /**
     * selectName in fromJson returns a key's position in this list, so reordering it means
     * renumbering the when branches.
     */
    private val options = JsonReader.Options.of("id", "user_id", "name", "is_pinned")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isPinned")

    override fun fromJson(reader: JsonReader): SupabaseHashtagDto {
        var id: String? = null
        var userId: String? = null
        var name: String? = null
        var isPinned: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key repeats, the later value overwrites the earlier one. A JSON null throws
                // here at once instead of waiting for the final check.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id", reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                3 -> isPinned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPinned", "is_pinned", reader)
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // A key that never appeared leaves its local null, so missingProperty throws and names
        // both the property and its JSON key.
        return SupabaseHashtagDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            isPinned = isPinned ?: throw Util.missingProperty("isPinned", "is_pinned", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SupabaseHashtagDto?) {
        // A null DTO is rejected, so callers that need null output must wrap the adapter with
        // nullSafe.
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
        
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(SupabaseHashtagDto)"
}
