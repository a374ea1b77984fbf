/*
 * Drives SupabaseClient.api directly against StandInServer, with no Robolectric. signIn sets the
 * Google account, exchanges its id token for a session and stores the access token on
 * SupabaseClient, so later calls run as that user; expectCode asserts that a call fails with a
 * given HTTP status. The tests check that each email maps to one stable user id, and that table
 * calls insert, reject duplicate ids, upsert, patch, delete, sort, page and keep each user's rows
 * apart.
 */
package com.example.data.remote

import com.example.stubs.GoogleSignInStandIn
import com.example.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import retrofit2.HttpException

class SupabaseStandInApiTest {
    /**
     * A getter, so each use reads SupabaseClient.api as it is at that moment.
     */
    private val api get() = SupabaseClient.api

    @Before
    fun setUp() {
        StandInServer.start(0)
    }

    @After
    fun tearDown() {
        StandInServer.stop()
        SupabaseClient.accessToken = null
        GoogleSignInStandIn.account = null
    }

    private suspend fun signIn(email: String): SupabaseUserDto {
        GoogleSignInStandIn.account = email
        // idToken() gives null when no account is set; the !! turns that into a test error here.
        val session = api.signInWithIdToken(SupabaseIdTokenRequest(idToken = GoogleSignInStandIn.idToken()!!))
        SupabaseClient.accessToken = session.accessToken
        return session.user
    }

    private fun tx(id: String, date: String, item: String, user: String) =
        SupabaseTransactionDto(id = id, userId = user, date = date, item = item, amount = 10.0)

    private suspend fun expectCode(code: Int, call: suspend () -> Unit) {
        try {
            // fail throws an AssertionError, not an HttpException, so a call that succeeds is not
            // swallowed by the catch below.
            call(); fail("expected HTTP $code")
        } catch (e: HttpException) {
            assertEquals(code, e.code())
        }
    }

    @Test
    fun signInGivesStableUserPerAccountAndRefusesBadTokens() = runBlocking {
        val first = signIn("amy@example.com")
        assertEquals("amy@example.com", first.email)
        // The same email signed in twice keeps the same id; a different email gets a new one.
        assertEquals(first.id, signIn("amy@example.com").id)
        assertNotEquals(first.id, signIn("bob@example.com").id)
        GoogleSignInStandIn.account = null
        assertNull(GoogleSignInStandIn.idToken())
        // A string that is not a token gets a 400 instead of a session.
        expectCode(400) { api.signInWithIdToken(SupabaseIdTokenRequest(idToken = "not-a-token")) }
    }

    @Test
    fun tablesInsertUpsertPatchDeleteOrderAndPage() = runBlocking {
        val uid = signIn("amy@example.com").id
        // Inserted out of date order, so the sorting checked below is visible.
        api.insertTransactions(listOf(tx("a", "2026-03-01", "tea", uid), tx("b", "2026-03-03", "rice", uid), tx("c", "2026-03-02", "bus", uid)))
        // A bulk insert that repeats an existing id is a 409 conflict, while the single
        // insertTransaction next replaces row a with a new item and a later date.
        expectCode(409) { api.insertTransactions(listOf(tx("a", "2026-03-01", "again", uid))) }
        api.insertTransaction(tx("a", "2026-03-04", "coffee", uid))
        // The filter uses PostgREST's 'eq.' operator form to select row c by id.
        api.updateTransaction("eq.c", mapOf("item" to "train"))
        // Newest date first: a, now the latest, and b fill the limit of 2; an offset of 2 skips
        // them and leaves c.
        assertEquals(listOf("coffee", "rice"), api.getTransactions(limit = 2).map { it.item })
        assertEquals(listOf("train"), api.getTransactions(offset = 2).map { it.item })
        api.deleteTransaction("eq.b")
        assertEquals(listOf("a", "c"), api.getTransactions().map { it.id })
        api.insertTransaction(tx("d", "2026-03-02", "tea", uid)) // same date and created_at as c: id decides
        // d and c tie, and d comes first, so ties are broken by id in descending order.
        assertEquals(listOf("a", "d", "c"), api.getTransactions().map { it.id })

        api.upsertCategory(SupabaseCategoryDto("k2", uid, "Food", "food", 0xFF10B981, false, 2))
        api.upsertCategory(SupabaseCategoryDto("k1", uid, "Pay", "pay", 0xFF3B82F6, true, 1))
        // k1, written second with orderIndex 1, comes back before k2, which has orderIndex 2.
        assertEquals(listOf("k1", "k2"), api.getCategories().map { it.id })
        // The value is a Long literal, so the full colour, alpha byte included, must round-trip
        // unchanged.
        assertEquals(0xFF10B981, api.getCategories()[1].colorHex)

        signIn("bob@example.com") // another account sees none of amy's rows
        assertEquals(emptyList<SupabaseTransactionDto>(), api.getTransactions())
    }
}
