/*
 * Extracts hashtags from text, keeping the first spelling of case-insensitive duplicates.
 */
package com.example.data.model

fun parseHashtags(value: String): List<String> {
    // A tag runs until #, comma or newline, so "#my food,#x" gives [#my food, #x].
    return Regex("#[^#,\\r\\n]+")
        .findAll(value)
        .map { it.value.trim() }
        .filter { it.length > 1 }
        .distinctBy { it.lowercase() }
        .toList()
}
