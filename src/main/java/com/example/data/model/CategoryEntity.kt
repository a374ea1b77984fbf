/*
 * Immutable category record where only name is required; each instance built without a uuid gets a
 * fresh random one.
 */
package com.example.data.model

import java.util.UUID

data class CategoryEntity(
    val id: Long = 0,
    val userId: String = "local_guest",
    val uuid: String = UUID.randomUUID().toString(),
    val isSynced: Boolean = false,
    
    val name: String,
    val iconKey: String = "category",
    val colorHex: Long = 0xFF10B981,
    val isIncome: Boolean = false,
    val orderIndex: Int = 0
)
