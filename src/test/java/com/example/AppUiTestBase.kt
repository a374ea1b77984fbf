package com.example

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.model.TransactionEntity
import com.example.stubs.GoogleSignInStandIn
import com.example.stubs.StandInServer
import com.example.stubs.UpdateServerStandIn
import com.example.ui.MainViewModel
import com.example.ui.filters.todayDate
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Launches MainActivity as a user would, with the stand-ins running; each test starts from an empty database. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
abstract class AppUiTestBase {
    /**
     * The empty rule is used because activities are started through `ActivityScenario`, not by the
     * rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    protected val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter rather than a stored value, so that after teardown nulls INSTANCE the next access
     * gets a fresh database.
     */
    protected val db: AppDatabase get() = AppDatabase.getDatabase(context)
    /**
     * `today` is read as yyyy/MM/dd: characters 0–3 give the year and 5–6 the month.
     */
    protected val today = todayDate()
    protected val year = today.take(4).toInt()
    protected val month = today.substring(5, 7).toInt()
    /**
     * Every launched scenario is recorded so all of them can be closed, including a second launch
     * after a restart.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /**
     * Clearing first also covers state left behind if an earlier test failed before its teardown
     * finished.
     */
    @Before fun startStandIns() {
        clearState()
        UpdateServerStandIn.versionJson = null
        GoogleSignInStandIn.account = null
        StandInServer.start(0)
    }

    /** Closes the activities and clears the singletons that outlive a test in one sandbox. */
    @After fun reset() {
        // Activities close before the server stops and before the database is closed under them.
        closeApp()
        StandInServer.stop()
        // Nulling the static INSTANCE through reflection makes the next `getDatabase` build a new
        // instance instead of returning the closed one.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        clearState()
    }

    /**
     * The view-model factory is a static singleton that would hand a new MainViewModel the first
     * test's Application (and with it that test's SharedPreferences).
     */
    private fun clearState() {
        // Runs both before and after each test, since the factory and the database file outlive a
        // single test in the same sandbox.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        context.deleteDatabase("flow_ledger_database")
    }

    /**
     * Waits for idle so the first frame is composed before the test queries nodes.
     */
    protected fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { scenarios += it; compose.waitForIdle() }

    protected fun closeApp() {
        scenarios.forEach { it.close() }
        scenarios.clear()
    }

    /**
     * `onActivity` runs on the main thread and returns only after the block, so `vm` is set before
     * it is read; `ViewModelProvider(it)` returns the activity's own instance.
     */
    protected fun ActivityScenario<MainActivity>.viewModel(): MainViewModel {
        lateinit var vm: MainViewModel
        onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
        return vm
    }

    /**
     * Month and year are cut from the date string the same way as `today`; the place is always the
     * same.
     */
    protected fun tx(item: String, amount: Double, category: String = "Food", userId: String = "local_guest", date: String = today) =
        TransactionEntity(userId = userId, date = date, place = "全家", category = category, item = item, amount = amount,
            month = date.substring(5, 7).toInt(), year = date.take(4).toInt())

    /**
     * Ids come back in argument order.
     */
    protected fun insert(vararg rows: TransactionEntity): List<Long> = runBlocking { rows.map { db.transactionDao().insert(it) } }

    /** Runs the main looper while waiting, so coroutines resumed on it get on. */
    protected fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Matches substrings, so a label only needs to contain the text.
     */
    protected fun waitText(text: String) = waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    protected fun waitTag(tag: String) = waitFor { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Checks once without waiting; callers wrap it in `waitFor` when the text disappears
     * asynchronously.
     */
    protected fun gone(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()

    /** Stores a rate row in the stand-in's fx_rates table. */
    protected fun postFxRate(currency: String, date: String, rate: Double) {
        val body = """[{"currency":"$currency","rate_date":"$date","twd_per_unit":$rate}]"""
        // The `supabase.url` property is joined directly to the path, so it must end with a slash.
        val request = Request.Builder().url(System.getProperty("supabase.url") + "rest/v1/fx_rates")
            .header("apikey", "local-anon-key")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // The insert must answer 201; any other code fails the test at this point.
        OkHttpClient().newCall(request).execute().use { assertEquals(201, it.code) }
    }
}
