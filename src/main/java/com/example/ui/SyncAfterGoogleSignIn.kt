package com.example.ui

import com.example.data.remote.AppUser
import com.example.data.repository.FinanceRepository

/**
 * Reads only user.id and suspends until the repository call completes.
 */
suspend fun syncAfterGoogleSignIn(
    repository: FinanceRepository,
    user: AppUser
) {
    // Synchronize the user's remote data first, then seed.
    repository.syncThenSeedForSignedInUser(user.id)
}
