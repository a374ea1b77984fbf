package com.example.data.repository

/**
 * Tells how the date of a returned rate relates to the requested date.
 */
enum class FxRateKind {
    /** Rate for exactly the requested date. */
    EXACT,
    /** Rate from a date before the requested one. */
    EARLIER,
    /** No rate published for the requested date. */
    NOT_PUBLISHED
}
