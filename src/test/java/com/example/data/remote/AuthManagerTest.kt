/*
 * Tests AuthManager's Google sign-in, with GoogleSignInStandIn supplying the device account and
 * StandInServer answering the token exchange. One test follows a session from guest through
 * sign-in, a simulated restart through init, and sign-out. The other checks that a refused token
 * and an unreachable server both fail without leaving a session. tearDown clears the account,
 * stops the server and signs out, so the shared AuthManager object starts each test as the guest.
 */
package com.example.data.remote

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.stubs.GoogleSignInStandIn
import com.example.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun tearDown() {
        GoogleSignInStandIn.account = null
        StandInServer.stop()
        AuthManager.signOut()
    }

    @Test
    fun googleSessionSurvivesRestartUntilSignOut() = runBlocking {
        StandInServer.start(0)
        AuthManager.init(context)
        // With nothing stored, init leaves the guest as the current user.
        assertTrue(AuthManager.currentUser.value.isGuest)
        // No Google account on the device: a failed result, still the guest.
        assertTrue(AuthManager.signInWithGoogle(context).isFailure)
        assertEquals("local_guest", AuthManager.currentUserId)

        GoogleSignInStandIn.account = "amy@mail.example"
        val user = AuthManager.signInWithGoogle(context).getOrThrow()
        assertEquals("amy@mail.example", user.email)
        // A successful sign-in leaves an access token on SupabaseClient for later API calls.
        assertNotNull(SupabaseClient.accessToken)

        // A restart reads the stored session back.
        SupabaseClient.accessToken = null
        AuthManager.init(context)
        assertEquals(user.id, AuthManager.getCurrentUserId())
        // The token was cleared just before init, so a non-null token here can only come from what
        // init reloaded.
        assertNotNull(SupabaseClient.accessToken)

        AuthManager.signOut()
        // After signOut, init finds no session, so the user falls back to the guest and no token
        // is set.
        AuthManager.init(context)
        assertTrue(AuthManager.currentUser.value.isGuest)
        assertNull(SupabaseClient.accessToken)
    }

    @Test
    fun refusedTokenOrUnreachableServerFailsAndKeepsTheGuest() = runBlocking {
        StandInServer.start(0)
        AuthManager.init(context)
        // The token for this account is expected to be refused by the server, and sign-in returns
        // a failed Result instead of throwing.
        GoogleSignInStandIn.account = "not-an-account"
        assertTrue(AuthManager.signInWithGoogle(context).isFailure)
        GoogleSignInStandIn.account = "amy@mail.example"
        // This address is expected to be unreachable, so the token exchange fails at the network
        // even for a valid account.
        System.setProperty("supabase.url", "http://127.0.0.1:9/")
        assertTrue(AuthManager.signInWithGoogle(context).isFailure)
        assertTrue(AuthManager.currentUser.value.isGuest)
        assertNull(SupabaseClient.accessToken)
    }
}
