package com.example.data.repository

import androidx.room.withTransaction
import com.example.data.remote.AuthManager

/**
 * Copies all guest-mode (local_guest) data into [targetUserId]'s block, verifies the import
 * locally and remotely, and then clears the guest's local block back to a neutral template.
 */
internal suspend fun FinanceRepository.importGuestDataToUserBlock(targetUserId: String): Result<Unit> {
    // Any thrown check or sync failure becomes a failed Result.
    return runCatching {
        require(targetUserId != "local_guest") {
            "Cannot import guest data into the guest account"
        }
        require(AuthManager.currentUserId == targetUserId) {
            "The signed-in account changed during import"
        }

        val sourceSnapshot = guestSnapshot()
        val importPlan = buildGuestImportPlan(
            source = sourceSnapshot,
            targetUserId = targetUserId
        )

        database.withTransaction {
            insertGuestImportPlan(importPlan)
        }
        verifyLocalImport(targetUserId, importPlan)

        syncWithSupabase(force = true)
        verifyRemoteImport(importPlan)
        // Checked again because the forced sync may have changed local rows.
        verifyLocalImport(targetUserId, importPlan)

        // Runs only after every verification passed, so a failed import keeps the guest data.
        resetGuestToNeutralTemplate()
    }
}
