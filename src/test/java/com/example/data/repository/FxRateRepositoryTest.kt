/*
 * Checks how FxRateRepository picks a TWD rate for a currency and day, with the clock fixed
 * through the injected today lambda. setUp starts StandInServer, reads the base URL from the
 * supabase.url property and posts three fx_rates rows. lookup then reads those rows back. tearDown
 * stops the server, so each test seeds its own rows.
 */
package com.example.data.repository

import com.example.stubs.StandInServer
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class FxRateRepositoryTest {
    private val today = LocalDate.parse("2026-03-05")

    @Before
    fun setUp() {
        StandInServer.start(0)
        val rows = """[
            {"currency":"JPY","rate_date":"2026-02-27","twd_per_unit":0.2},
            {"currency":"JPY","rate_date":"2026-03-02","twd_per_unit":0.21},
            {"currency":"USD","rate_date":"2026-03-04","twd_per_unit":0}]"""
        val request = Request.Builder().url(System.getProperty("supabase.url") + "rest/v1/fx_rates")
            .header("apikey", "local-anon-key")
            .post(rows.toRequestBody("application/json".toMediaType())).build()
        // A 201 confirms the rows were stored before any lookup runs.
        OkHttpClient().newCall(request).execute().use { assertEquals(201, it.code) }
    }

    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun lookupClassifiesTheNewestRowOnOrBeforeTheDay() = runBlocking {
        val repo = FxRateRepository(today = { today })
        assertEquals(FxRate(0.21, LocalDate.parse("2026-03-02"), FxRateKind.EXACT), repo.lookup("JPY", LocalDate.parse("2026-03-02")))
        // For 03-04, the newest row on or before that day is 03-02, which is earlier, so EARLIER;
        // for today itself the same row counts as NOT_PUBLISHED.
        assertEquals(FxRate(0.21, LocalDate.parse("2026-03-02"), FxRateKind.EARLIER), repo.lookup("JPY", LocalDate.parse("2026-03-04")))
        assertEquals(FxRate(0.21, LocalDate.parse("2026-03-02"), FxRateKind.NOT_PUBLISHED), repo.lookup("JPY", today))
        assertEquals(FxRate(0.2, LocalDate.parse("2026-02-27"), FxRateKind.EARLIER), repo.lookup("JPY", LocalDate.parse("2026-03-01")))
        assertNull(repo.lookup("EUR", today))
        // EUR has no rows and JPY has none before 02-01, so both give null.
        assertNull(repo.lookup("JPY", LocalDate.parse("2026-02-01")))
        assertNull(repo.lookup("USD", today)) // a zero rate is no rate
    }
}
