package com.example.data.repository

/**
 * Metadata tables, each with the key it uses in preferences.
 */
enum class MetadataTable(val preferenceKey: String) {
    /**
     * Renaming a key makes values already stored under the old key unreachable.
     */
    CATEGORIES("categories"),
    PLACES("places"),
    HASHTAGS("hashtags"),
    RECURRING_TRANSACTIONS("recurring_transactions");
}
