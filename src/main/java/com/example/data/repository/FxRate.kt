package com.example.data.repository

import java.time.LocalDate

/** Result of an FX lookup, with the date the rate belongs to and its kind. */
data class FxRate(val rate: Double, val usedDate: LocalDate, val kind: FxRateKind)
