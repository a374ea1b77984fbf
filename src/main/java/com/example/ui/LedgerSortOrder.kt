/*
 * Ledger sort choices, each carrying a display label.
 */
package com.example.ui

enum class LedgerSortOrder(val label: String) {
    DATE_DESC("日期（新到舊）"),
    DATE_ASC("日期（舊到新）"),
    AMOUNT_DESC("金額（大到小）"),
    AMOUNT_ASC("金額（小到大）");

    companion object {
        fun fromName(name: String?): LedgerSortOrder {
            // Null or unmatched names fall back to DATE_DESC.
            return entries.find { it.name == name } ?: DATE_DESC
        }
    }
}
