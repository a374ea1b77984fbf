/*
 * Pairs a target user ID with a guest data summary.
 */
package com.example.ui

import com.example.data.repository.GuestDataSummary

data class GuestImportPrompt(
    val targetUserId: String,
    val summary: GuestDataSummary
)
