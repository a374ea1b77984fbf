/*
 * Place record needing only a name; starts pinned, and an omitted uuid gets a random UUID.
 */
package com.example.data.model

import java.util.UUID

data class PlaceEntity(
    val id: Long = 0,
    val userId: String = "local_guest",
    val uuid: String = UUID.randomUUID().toString(),
    val isSynced: Boolean = false,
    val name: String,
    val isPinned: Boolean = true,
    val orderIndex: Int = 0
)
