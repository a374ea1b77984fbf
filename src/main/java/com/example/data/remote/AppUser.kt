/*
 * Describes an app user profile, with a companion that builds a local guest identified by a fixed
 * id and the isGuest flag.
 */
package com.example.data.remote

data class AppUser(
    val id: String,
    val email: String,
    val displayName: String,
    val photoUrl: String? = null,
    val isGuest: Boolean = false
) {
    companion object {
        const val A097_USER_ID = "11111111-2222-4333-8444-555555555555"
        const val GUEST_USER_ID = "local_guest"
        
        /**
         * Each call returns a new instance with identical fields, so all guests compare equal as
         * data class values.
         */
        fun createGuest() = AppUser(
            id = GUEST_USER_ID,
            email = "guest@local.device",
            displayName = "訪客朋友",
            isGuest = true
        )
    }
}
