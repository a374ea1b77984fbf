package com.example.data.model

import java.util.UUID

/**
 * Entity to hold the user's custom default 50/30/20 budget allocation percentages.
 */
data class BudgetSettingsEntity(
    val id: Long = 0,
    val userId: String = "local_guest",
    val uuid: String = UUID.randomUUID().toString(),
    val isSynced: Boolean = false,
    val needsPct: Int = 50,
    val wantsPct: Int = 30,
    val savingsPct: Int = 20
)
