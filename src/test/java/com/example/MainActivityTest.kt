package com.example

import android.net.ConnectivityManager
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowCompat
import androidx.test.espresso.Espresso
import com.example.data.model.AppUpdateState
import com.example.data.model.PlaceEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.stubs.UpdateServerStandIn
import com.example.ui.theme.AppThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppUiTestBase() {

    /**
     * The default user `local_guest` must receive categories and places on first launch.
     */
    @Test fun startsOnTheDashboardWithTheAccountSeeded() {
        launch()
        waitText("財務分析")
        compose.onNodeWithTag("nav_dashboard").assertIsSelected()
        waitFor { runBlocking { db.categoryDao().getCountByUser("local_guest") > 0 && db.placeDao().getCountByUser("local_guest") > 0 } }
    }

    @Test fun theThreeTabsSwitch() {
        launch()
        waitText("財務分析")
        compose.onNodeWithTag("nav_ledger").performClick()
        waitTag("ledger_toolbar")
        compose.onNodeWithTag("nav_quickadd").performClick()
        compose.onNodeWithTag("nav_quickadd").assertIsSelected()
        // Leaving the dashboard must remove its heading.
        assertTrue(gone("財務分析"))
        compose.onNodeWithTag("nav_dashboard").performClick()
        waitText("財務分析")
    }

    /**
     * The recurring row is inserted before launch so startup finds it already due.
     */
    @Test fun startupBooksDueRecurringItemsChecksForUpdatesAndWatchesTheNetwork() {
        runBlocking {
            db.recurringTransactionDao().insert(RecurringTransactionEntity(item = "房租", place = "房東", category = "Living", amount = 500.0, dayOfMonth = 1))
        }
        UpdateServerStandIn.versionJson = """{"versionCode":99,"versionName":"9.9.9"}"""
        val vm = launch().viewModel()
        waitText("今日已自動入帳 1 筆固定收支")
        waitFor { (vm.appUpdateState.value as? AppUpdateState.UpdateAvailable)?.versionInfo?.versionName == "9.9.9" }
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // Exactly one network callback must be registered after startup.
        assertEquals(1, shadowOf(cm).networkCallbacks.size)
    }

    @Test fun anAvailableUpdateIsOfferedWithDownloadAndLaterUnlessForced() {
        UpdateServerStandIn.versionJson = """{"versionCode":7,"versionName":"1.5.0","apkUrl":"https://downloads.example/1.5.0.apk","changelog":["新增匯出","修正同步"]}"""
        val vm = launch().viewModel()
        waitText("發現新版本 1.5.0")
        // Each changelog entry is shown with a bullet prefix.
        compose.onNodeWithText("• 修正同步", substring = true).assertExists()
        compose.onNodeWithText("下載更新").performClick()
        // The download button must start an activity whose data is the `apkUrl`.
        assertEquals("https://downloads.example/1.5.0.apk", shadowOf(context).nextStartedActivity.dataString)
        compose.onNodeWithText("稍後再說").performClick()
        waitFor { gone("發現新版本") }
        // Choosing later dismisses the dialog and returns the update state to Idle.
        assertEquals(AppUpdateState.Idle, vm.appUpdateState.value)
        closeApp()
        // A forced update offers no later button, and back does not dismiss it.
        UpdateServerStandIn.versionJson = """{"versionCode":7,"versionName":"1.5.0","forceUpdate":true}"""
        launch()
        waitText("發現新版本 1.5.0")
        assertTrue(gone("稍後再說"))
        Espresso.pressBack()
        compose.onNodeWithText("發現新版本 1.5.0").assertExists()
    }

    /**
     * Waits for the default places to be seeded before adding rows, so the cleanup runs against
     * them.
     */
    @Test fun legacyPlaceCleanupRemovesOnlyListedRowsThatDuplicateAnother() {
        val vm = launch().viewModel()
        waitFor { runBlocking { db.placeDao().getCountByUser("local_guest") > 0 } }
        runBlocking {
            db.placeDao().insert(PlaceEntity(id = 960, name = "書店")) // listed, but no duplicate here
            db.placeDao().insert(PlaceEntity(id = 527, name = "全家 ")) // listed, duplicates the seeded 全家
        }
        vm.dedupeLegacyPlaces()
        waitFor { vm.placeDedupMessage.value != null }
        // Names are trimmed before comparing, so `全家 ` matches the seeded `全家`; the sorted result
        // must keep one of each.
        val names = runBlocking { db.placeDao().getPlacesByUser("local_guest").first() }.map { it.name.trim() }
        assertEquals(listOf("7-11", "全家", "書店"), names.sorted())
    }

    @Test fun themeModeIsAppliedAndPersists() {
        // Reads the status-bar appearance after idle, so a theme change has reached the window.
        fun lightBars(s: androidx.test.core.app.ActivityScenario<MainActivity>): Boolean {
            var light = false
            compose.waitForIdle()
            s.onActivity { light = WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars }
            return light
        }
        val first = launch()
        // The first launch is expected to have dark status-bar content.
        assertEquals(false, lightBars(first))
        first.viewModel().setThemeMode(AppThemeMode.LIGHT)
        assertEquals(true, lightBars(first))
        first.close()
        val second = launch()
        // The chosen mode must be restored from storage on the next launch.
        assertEquals(AppThemeMode.LIGHT, second.viewModel().themeMode.value)
        assertEquals(true, lightBars(second))
        // SYSTEM follows the device, which is in light mode here.
        second.viewModel().setThemeMode(AppThemeMode.SYSTEM)
        assertEquals(true, lightBars(second))
    }
}
