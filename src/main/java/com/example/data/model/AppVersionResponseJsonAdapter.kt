/*
 * Converts AppVersionResponse to and from a JSON object with Moshi, passing each property to a
 * per-type adapter. fromJson matches each key against a precomputed options table and records in a
 * bit mask which of the eight properties appeared. It then builds the object through the primary
 * constructor when all eight are present, or otherwise through a cached defaults constructor.
 * toJson writes all eight properties in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppVersionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AppVersionResponse>() {
    /**
     * selectName returns a name's index in this list, and the when branches and mask bits in
     * fromJson are matched by that position, so reordering names here means reordering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("versionCode",
        "versionName", "apkUrl", "releaseDate", "changelog", "forceUpdate", "minSupportedVersion",
        "fileSizeBytes")

    /**
     * Shared by versionCode and minSupportedVersion, just as stringAdapter serves both versionName
     * and apkUrl.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "versionCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "versionName")

    /**
     * Serves releaseDate and fileSizeBytes, and returns null for a JSON null instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "releaseDate")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "changelog")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "forceUpdate")

    @Volatile
    private var constructorRef: Constructor<AppVersionResponse>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("AppVersionResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AppVersionResponse {
        // Locals start at placeholder values; for any property whose mask bit stays set, the
        // defaults constructor ignores the placeholder.
        var versionCode: Int? = 0
        var versionName: String? = null
        var apkUrl: String? = null
        var releaseDate: String? = null
        var changelog: List<String>? = null
        var forceUpdate: Boolean? = false
        var minSupportedVersion: Int? = 0
        var fileSizeBytes: String? = null
        // Every bit starts set, and reading option index i clears bit i. For example, if only
        // indices 0, 1, 2 and 4 arrive, the low byte becomes 0xE8 and mask0 becomes 0xFFFFFFE8.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required property raises an error that names the
                    // property.
                    versionCode = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("versionCode", "versionCode", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    versionName = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("versionName", "versionName", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    apkUrl = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("apkUrl", "apkUrl", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    // An explicit null still clears the bit, so it overrides any declared default.
                    releaseDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    changelog = listOfStringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("changelog", "changelog", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    forceUpdate = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("forceUpdate", "forceUpdate", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    minSupportedVersion = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("minSupportedVersion", "minSupportedVersion",
                            reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    fileSizeBytes = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Discards an unrecognised key together with its whole value, nested
                    // structures included.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All eight properties present: call the primary constructor directly.
        if (mask0 == 0xffffff00.toInt()) {
            return AppVersionResponse(
                versionCode = versionCode!!,
                versionName = versionName!!,
                apkUrl = apkUrl!!,
                releaseDate = releaseDate,
                changelog = changelog!!,
                forceUpdate = forceUpdate!!,
                minSupportedVersion = minSupportedVersion!!,
                fileSizeBytes = fileSizeBytes
            )
        } else {
            // The parameter list mirrors the eight properties, followed by an int mask and the
            // marker, which is the shape of Kotlin's synthetic default-arguments constructor.
            val localConstructor: Constructor<AppVersionResponse> = this.constructorRef ?:
                AppVersionResponse::class.java.getDeclaredConstructor(
                Int::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                Boolean::class.java,
                Int::class.java,
                String::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Passing mask0 tells the constructor which properties to fill from their declared
            // defaults, and the trailing null fills the marker slot.
            return localConstructor.newInstance(
                versionCode,
                versionName,
                apkUrl,
                releaseDate,
                changelog,
                forceUpdate,
                minSupportedVersion,
                fileSizeBytes,
                mask0,
                null
            )
        }
    }

    /**
     * Every property is written, including releaseDate and fileSizeBytes when they are null.
     */
    override fun toJson(writer: JsonWriter, value_: AppVersionResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("versionCode")
        intAdapter.toJson(writer, value_.versionCode)
        writer.name("versionName")
        stringAdapter.toJson(writer, value_.versionName)
        writer.name("apkUrl")
        stringAdapter.toJson(writer, value_.apkUrl)
        writer.name("releaseDate")
        nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("changelog")
        listOfStringAdapter.toJson(writer, value_.changelog)
        writer.name("forceUpdate")
        booleanAdapter.toJson(writer, value_.forceUpdate)
        writer.name("minSupportedVersion")
        intAdapter.toJson(writer, value_.minSupportedVersion)
        writer.name("fileSizeBytes")
        nullableStringAdapter.toJson(writer, value_.fileSizeBytes)
        writer.endObject()
    }
}
