/*
 * Tests AppUpdateManager.checkForUpdates against StandInServer, whose version reply is set through
 * UpdateServerStandIn.versionJson. The server starts on a free port before each test and stops
 * afterwards, and the reply is reset to null so no test sees another test's JSON. A served
 * versionCode above the installed one gives UpdateAvailable, an equal one gives UpToDate with the
 * installed name, and broken or absent JSON gives Error.
 */
package com.example.data.remote

import com.example.data.model.AppUpdateState
import com.example.stubs.StandInServer
import com.example.stubs.UpdateServerStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUpdateManagerTest {
    private var port = 0

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port; start returns the port it chose.
        port = StandInServer.start(0)
    }

    @After
    fun tearDown() {
        StandInServer.stop()
        UpdateServerStandIn.versionJson = null
    }

    @Test
    fun servedVersionCodeDecidesUpdate() = runBlocking {
        UpdateServerStandIn.versionJson = """{"versionCode":7,"versionName":"1.5.0"}"""
        val state = AppUpdateManager.checkForUpdates(6, "1.4.0")
        assertEquals("1.5.0", (state as AppUpdateState.UpdateAvailable).versionInfo.versionName)
        UpdateServerStandIn.versionJson = """{"versionCode":6}"""
        // A served code of 6 equals the installed 6, so no update is offered and the installed
        // name is reported.
        assertEquals(AppUpdateState.UpToDate("1.4.0"), AppUpdateManager.checkForUpdates(6, "1.4.0"))
    }

    @Test
    fun fallbackIsTriedAndFailuresBecomeErrors() = runBlocking {
        UpdateServerStandIn.versionJson = """{"versionCode":9}"""
        // The configured address points at a path the server does not serve, yet the check still
        // sees versionCode 9, so it reached the JSON through another address.
        System.setProperty("update.api.url", "http://127.0.0.1:$port/missing")
        assertTrue(AppUpdateManager.checkForUpdates(6, "1.4.0") is AppUpdateState.UpdateAvailable)
        UpdateServerStandIn.versionJson = "{not json"
        assertTrue(AppUpdateManager.checkForUpdates(6, "1.4.0") is AppUpdateState.Error)
        // With no reply set, the check must also end as an Error rather than throw.
        UpdateServerStandIn.versionJson = null
        assertTrue(AppUpdateManager.checkForUpdates(6, "1.4.0") is AppUpdateState.Error)
    }
}
