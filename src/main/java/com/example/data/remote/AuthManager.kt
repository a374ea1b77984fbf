package com.example.data.remote

import android.content.Context
import android.content.SharedPreferences
import com.example.stubs.GoogleSignInStandIn
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The signed-in account: the guest until someone signs in. The session (user and Supabase access
 * token) is kept in SharedPreferences, so it survives a restart.
 */
object AuthManager {
    private var prefs: SharedPreferences? = null

    private val _currentUser = MutableStateFlow(AppUser.createGuest())
    val currentUser: StateFlow<AppUser> = _currentUser.asStateFlow()

    // Renamed on the JVM, where the getter would clash with getCurrentUserId().
    @get:JvmName("currentUserIdValue")
    val currentUserId: String get() = _currentUser.value.id

    fun getCurrentUserId(): String = currentUserId

    /** Restores the stored session, or the guest when there is none. */
    fun init(context: Context) {
        val preferences = context.applicationContext.getSharedPreferences("cocobu_auth_prefs", Context.MODE_PRIVATE)
        prefs = preferences
        val id = preferences.getString("user_id", null)
        SupabaseClient.accessToken = preferences.getString("access_token", null)
        _currentUser.value = if (id == null) AppUser.createGuest() else AppUser(
            id = id,
            email = preferences.getString("email", "").orEmpty(),
            displayName = preferences.getString("display_name", "").orEmpty(),
        )
    }

    fun signOut() {
        prefs?.edit()?.clear()?.apply()
        SupabaseClient.accessToken = null
        _currentUser.value = AppUser.createGuest()
    }

    /** Signs in a local test account whose id is stable for [email]; no server is asked. */
    fun simulateGoogleLogin(email: String, name: String): AppUser {
        val user = AppUser(
            id = UUID.nameUUIDFromBytes(email.lowercase().toByteArray()).toString(),
            email = email,
            displayName = name,
        )
        setSession(user, null)
        return user
    }

    /**
     * Gets a Google ID token for the device's account and exchanges it for a Supabase session. A
     * refused or missing token gives a failed Result.
     */
    suspend fun signInWithGoogle(context: Context): Result<AppUser> = runCatching {
        // The account picker is the stand-in (stubs/); from the token on the flow is the real one.
        val idToken = checkNotNull(GoogleSignInStandIn.idToken()) { "No Google account on this device" }
        val session = SupabaseClient.api.signInWithIdToken(SupabaseIdTokenRequest(idToken = idToken))
        val email = session.user.email.orEmpty()
        val user = AppUser(id = session.user.id, email = email, displayName = email.substringBefore("@"))
        setSession(user, session.accessToken)
        user
    }

    private fun setSession(user: AppUser, accessToken: String?) {
        SupabaseClient.accessToken = accessToken
        prefs?.edit()
            ?.putString("user_id", user.id)
            ?.putString("email", user.email)
            ?.putString("display_name", user.displayName)
            ?.putString("access_token", accessToken)
            ?.apply()
        _currentUser.value = user
    }
}
