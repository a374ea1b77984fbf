package com.example.data.model

import java.util.UUID

/**
 * Entity representing a custom category assigned to a specific budget bucket (Needs, Wants, or Savings).
 */
data class CategoryBudgetMappingEntity(
    val id: Long = 0,
    val userId: String = "local_guest",
    val uuid: String = UUID.randomUUID().toString(),
    val isSynced: Boolean = false,
    val categoryName: String,
    val bucket: String = "WANTS" // e.g. "NEEDS", "WANTS", "SAVINGS"
)
