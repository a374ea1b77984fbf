/*
 * Performs a simulated Google login, then seeds initial data for the user it returns.
 */
package com.example.ui

import com.example.data.remote.AuthManager
import com.example.data.repository.FinanceRepository

suspend fun simulateGoogleLoginAndSeed(
    repository: FinanceRepository,
    email: String,
    name: String
) {
    val user = AuthManager.simulateGoogleLogin(email, name)
    // Seeding needs the id the login produced, so it must come second.
    repository.checkAndSeedInitialData(user.id)
}
