/*
 * Converts SupabaseFxRateDto to and from JSON with Moshi, using the keys rate_date and
 * twd_per_unit. Reading fills two nullable locals in any key order and skips unknown keys. It
 * fails when either key is missing or null. Writing emits both keys in a fixed order.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated adapter for SupabaseFxRateDto.
 */
class SupabaseFxRateDtoJsonAdapter(moshi: Moshi) : JsonAdapter<SupabaseFxRateDto>() {
    /**
     * Index 0 is rate_date and index 1 is twd_per_unit, matching the branches in fromJson.
     */
    private val options = JsonReader.Options.of("rate_date", "twd_per_unit")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "rateDate")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "twdPerUnit")

    override fun fromJson(reader: JsonReader): SupabaseFxRateDto {
        var rateDate: String? = null
        var twdPerUnit: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any other name, and the else branch skips that name
            // together with its value.
            when (reader.selectName(options)) {
                0 -> rateDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rateDate", "rate_date", reader)
                1 -> twdPerUnit = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("twdPerUnit", "twd_per_unit", reader)
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // This check runs only after endObject, so a row carrying only rate_date fails here on
        // twd_per_unit.
        return SupabaseFxRateDto(
            rateDate = rateDate ?: throw Util.missingProperty("rateDate", "rate_date", reader),
            twdPerUnit = twdPerUnit ?: throw Util.missingProperty("twdPerUnit", "twd_per_unit", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SupabaseFxRateDto?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("rate_date")
        stringAdapter.toJson(writer, value.rateDate)
        writer.name("twd_per_unit")
        doubleAdapter.toJson(writer, value.twdPerUnit)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(SupabaseFxRateDto)"
}
