/*
 * Tests FinanceRepository's cloud sync end to end on Robolectric, with AuthManager signing in
 * through GoogleSignInStandIn and SupabaseClient talking to StandInServer. Each test starts signed
 * out with a repository over AppDatabase, and only then starts the server. standInDown and
 * standInUp switch the supabase.url property between an unreachable address and the server's port
 * to simulate going offline and back. Single writes push to the cloud in the background, so tests
 * poll with eventually, while syncWithSupabase finishes before it returns and sets
 * lastSyncSucceeded and syncStatus. closeDevice and openDevice drop and rebuild the database
 * singleton, so a test can reopen it as a second device would.
 */
package com.example.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.model.CategoryEntity
import com.example.data.model.PlaceEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity
import com.example.data.remote.AuthManager
import com.example.data.remote.SupabaseClient
import com.example.data.remote.SupabasePlaceDto
import com.example.data.remote.SupabaseRecurringTransactionDto
import com.example.data.remote.SupabaseTransactionDto
import com.example.stubs.GoogleSignInStandIn
import com.example.stubs.StandInServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in and cloud sync of FinanceRepository against the Supabase stand-in, in-process. */
@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * lateinit because openDevice assigns both fields, and a test may assign them again after
     * closeDevice.
     */
    private lateinit var db: AppDatabase
    private lateinit var repo: FinanceRepository
    private var port = 0
    private val api get() = SupabaseClient.api

    @Before
    fun setUp() {
        // init followed by signOut leaves the guest as the current user, whatever session an
        // earlier test stored.
        AuthManager.init(context)
        AuthManager.signOut()
        // As in the app, the repository exists before the Supabase address is set.
        openDevice()
        // The chosen port is kept for standInUp and for the raw request in
        // aTableThatFailsDoesNotStopTheOthers.
        port = StandInServer.start(0)
    }

    @After
    fun tearDown() {
        GoogleSignInStandIn.account = null
        AuthManager.signOut()
        StandInServer.stop()
        closeDevice()
    }

    private fun openDevice() {
        db = AppDatabase.getDatabase(context)
        repo = FinanceRepository(db, context)
    }

    private fun closeDevice() {
        db.close()
        // Clearing INSTANCE makes the next openDevice build a new AppDatabase instead of reusing
        // the closed one.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private suspend fun signIn(email: String = "amy@mail.example"): String {
        GoogleSignInStandIn.account = email
        // getOrThrow turns a failed sign-in into a test error; the returned id is the userId the
        // rows are stored under, locally and in the cloud.
        return AuthManager.signInWithGoogle(context).getOrThrow().id
    }

    /**
     * This address is expected to refuse connections, so every cloud call fails as if the device
     * were offline.
     */
    private fun standInDown() = System.setProperty("supabase.url", "http://127.0.0.1:9/")
    private fun standInUp() = System.setProperty("supabase.url", "http://127.0.0.1:$port/")

    /**
     * month and year are fixed at 3 and 2026 whatever the date argument, so passing a date changes
     * only the date column.
     */
    private fun tx(item: String, amount: Double, hashtag: String = "", date: String = "2026/03/05") = TransactionEntity(
        date = date, place = "全家", category = "飲食", item = item, amount = amount, hashtag = hashtag, month = 3, year = 2026,
    )

    /**
     * Maps a local row to the cloud DTO under its uuid, so a test can write rows straight to the
     * cloud as another device would.
     */
    private fun TransactionEntity.toDto(uid: String) = SupabaseTransactionDto(
        id = uuid, userId = uid, date = date, place = place, category = category, item = item, amount = amount,
        hashtag = hashtag, month = month, year = year,
    )

    private suspend fun local(uid: String) = repo.getTransactionsFlow(uid).first()
    /**
     * Keyed by item, so the items in a test must be distinct for the map to hold every row.
     */
    private suspend fun remote() = api.getTransactions().associateBy { it.item }

    /** The pushes of single writes run detached; wait for them. */
    private suspend fun eventually(check: suspend () -> Boolean) {
        // Polls up to 400 times, 50 ms apart, about 20 seconds in all, then checks once more so a
        // timeout fails with the message.
        repeat(400) { if (check()) return; delay(50) }
        assertTrue("condition not met in time", check())
    }

    @Test
    fun importingGuestDataCopiesVerifiesAndResetsTheGuest() = runBlocking {
        // The guest's defaults are seeded first; the last assertion shows that the defaults alone
        // do not count as meaningful data.
        repo.checkAndSeedInitialData("local_guest")
        repo.insertTransaction(tx("午餐", 120.0, "#Food"))
        repo.insertCategory(CategoryEntity(name = "寵物"))
        repo.insertRecurringTransaction(RecurringTransactionEntity(item = "房租", place = "內湖", category = "居住", amount = 8500.0))
        assertTrue(repo.getGuestDataSummary().hasMeaningfulData)

        val uid = signIn()
        assertEquals("訪客資料已匯入", repo.resolveGuestImport(uid, importData = true).getOrThrow())
        assertEquals(listOf("午餐"), local(uid).map { it.item })
        // The import already pushed by the time it returned, so the rows are synced without
        // waiting.
        assertTrue(local(uid).all { it.isSynced })
        assertEquals(setOf("午餐"), remote().keys)
        assertTrue(api.getCategories().any { it.name == "寵物" })
        assertEquals(listOf("房租"), api.getRecurringTransactions().map { it.item })
        // The tag typed on the guest transaction reaches the cloud hashtags table.
        assertEquals(listOf("#Food"), api.getHashtags().map { it.name })
        // The guest block is back to the neutral template.
        assertTrue(local("local_guest").isEmpty())
        assertFalse(repo.getGuestDataSummary().hasMeaningfulData)
    }

    @Test
    fun importingKeepsEachGuestRowWithABlankUuid() = runBlocking {
        // Rows of an old database file come out of MIGRATION_3_4 with uuid ''.
        listOf("早餐", "午餐", "晚餐").forEach { db.transactionDao().insert(tx(it, 50.0).copy(uuid = "")) }
        // An advance with a set uuid and a repayment linked to it check that links survive the
        // import.
        val advance = tx("代墊", 300.0).copy(isAdvance = true, advanceStatus = "PENDING")
        db.transactionDao().insert(advance)
        db.transactionDao().insert(tx("收回", 100.0).copy(linkedAdvanceUuid = advance.uuid))
        val uid = signIn()
        repo.resolveGuestImport(uid, importData = true).getOrThrow()
        val rows = local(uid).associateBy { it.item }
        // Five rows and five distinct uuids: each blank uuid got its own value instead of all
        // sharing one.
        assertEquals(5, rows.values.map { it.uuid }.toSet().size)
        // Every local row reached the cloud, so no two rows were merged under the same uuid.
        assertEquals(rows.keys, remote().keys)
        // The repayment still points at the advance's uuid after the import.
        assertEquals(rows.getValue("代墊").uuid, rows.getValue("收回").linkedAdvanceUuid)
        assertEquals("", rows.getValue("早餐").linkedAdvanceUuid)
    }

    @Test
    fun discardingKeepsGuestDataAndSyncsAndSeedsTheAccount() = runBlocking {
        repo.insertTransaction(tx("訪客", 10.0))
        val uid = signIn()
        // A row already in the account's cloud, written straight to the API as another device
        // would.
        api.insertTransaction(tx("雲端", 30.0).toDto(uid))
        assertEquals("已捨棄訪客資料", repo.resolveGuestImport(uid, importData = false).getOrThrow())
        assertEquals(listOf("訪客"), local("local_guest").map { it.item })
        assertEquals(listOf("雲端"), local(uid).map { it.item })
        // The six categories here are the seeded defaults; the cloud held no categories for the
        // account yet.
        assertEquals(6, repo.getCategoriesFlow(uid).first().size)
        // The seeded defaults reach the account's cloud on the next sync.
        repo.syncWithSupabase()
        assertEquals(6, api.getCategories().size)
    }

    @Test
    fun syncPushesPullsAndMergesWithLocalEditsWinning() = runBlocking {
        val uid = signIn()
        repo.insertTransaction(tx("午餐", 120.0))
        repo.insertTransaction(tx("晚餐", 200.0))
        repo.insertPlace(PlaceEntity(name = "星巴克"))
        repo.insertHashtag("#舊")
        // A first full sync brings the cloud level with the local rows before the offline edits.
        repo.syncWithSupabase()
        assertTrue(repo.lastSyncSucceeded)
        // The background pushes of the inserts may still be running, so the test waits until every
        // row is marked synced.
        eventually { local(uid).all { it.isSynced } }

        // Offline: edit lunch, delete dinner, add a row, a category, delete a place and a tag.
        standInDown()
        // lunch is read with the synced amount of 120 and is reused below to write a conflicting
        // cloud copy with the same uuid.
        val lunch = local(uid).first { it.item == "午餐" }
        repo.updateTransaction(lunch.copy(amount = 150.0))
        repo.deleteTransaction(local(uid).first { it.item == "晚餐" }.id)
        repo.insertTransaction(tx("早餐", 60.0))
        repo.insertCategory(CategoryEntity(name = "寵物"))
        repo.deletePlace(repo.getPlacesFlow(uid).first().single().id)
        repo.deleteHashtag("#舊")
        // Waits for a failed background push to set the offline status before the network comes
        // back.
        eventually { repo.syncStatus.value == "本地已儲存 (雲端將於連線時同步)" }
        standInUp()

        // Meanwhile another device edits lunch, adds a row, a recurring item and the deleted place name again.
        api.insertTransaction(lunch.copy(amount = 999.0).toDto(uid))
        api.insertTransaction(tx("宵夜", 80.0).toDto(uid))
        api.upsertRecurringTransaction(SupabaseRecurringTransactionDto("r1", uid, "房租", "內湖", "居住", 8500.0, false, "", 5, true, "", 0))
        // A new id and a leading space; the empty places lists checked below show this row still
        // counts as the deleted name.
        api.upsertPlace(SupabasePlaceDto("p2", uid, " 星巴克", true, 0))

        val syncing = mutableListOf<Boolean>()
        // Unconfined runs the collector at once on this thread, so it records the current false
        // before the sync starts and every change after it.
        val watch = launch(Dispatchers.Unconfined) { repo.isSyncing.collect { syncing += it } }
        repo.syncWithSupabase()
        watch.cancel()
        // One sync turns isSyncing on and off exactly once.
        assertEquals(listOf(false, true, false), syncing)
        assertTrue(repo.lastSyncSucceeded)
        assertEquals(formatSyncSummary(3, 3), repo.syncStatus.value)
        // 午餐 keeps the local 150 over the cloud's 999, 晚餐 stays deleted, and both 早餐, added
        // offline, and 宵夜, added in the cloud, are present.
        assertEquals(mapOf("午餐" to 150.0, "早餐" to 60.0, "宵夜" to 80.0), local(uid).associate { it.item to it.amount })
        assertTrue(local(uid).all { it.isSynced })
        assertEquals(mapOf("午餐" to 150.0, "早餐" to 60.0, "宵夜" to 80.0), remote().mapValues { it.value.amount })
        assertEquals(listOf("寵物"), api.getCategories().map { it.name })
        // The recurring item written only to the cloud is pulled into local storage.
        assertEquals(listOf("房租"), repo.getRecurringTransactionsFlow(uid).first().map { it.item })
        // Deleted names stay deleted on both sides.
        assertTrue(api.getPlaces().isEmpty() && repo.getPlacesFlow(uid).first().isEmpty())
        assertTrue(api.getHashtags().isEmpty() && repo.getHashtagsFlow(uid).first().isEmpty())
    }

    @Test
    fun aTableThatFailsDoesNotStopTheOthers() = runBlocking {
        val uid = signIn()
        // A category row another client wrote without the columns this version needs.
        val body = """{"id":"c1","user_id":"$uid","name":"壞資料"}""".toRequestBody("application/json".toMediaType())
        OkHttpClient().newCall(
            Request.Builder().url("http://127.0.0.1:$port/rest/v1/categories").post(body)
                .header("apikey", "k").header("Authorization", "Bearer ${SupabaseClient.accessToken}").build()
        ).execute().close()
        repo.insertTransaction(tx("午餐", 120.0))
        repo.insertRecurringTransaction(RecurringTransactionEntity(item = "房租", place = "內湖", category = "居住", amount = 8500.0))
        repo.syncWithSupabase()
        // The bad category row makes the sync as a whole count as failed.
        assertFalse(repo.lastSyncSucceeded)
        // isSyncing is back to false even though the sync failed.
        assertFalse(repo.isSyncing.value)
        assertEquals("同步未完成：categories", repo.syncStatus.value)
        // Transactions and recurring items still went through despite the failing categories
        // table.
        assertEquals(setOf("午餐"), remote().keys)
        assertEquals(listOf("房租"), api.getRecurringTransactions().map { it.item })
    }

    @Test
    fun signedInWritesReachTheStandInRightAway() = runBlocking {
        val uid = signIn()
        // Both rows carry '#旅行', so the rename and delete of the tag below each touch two rows.
        repo.insertTransaction(tx("午餐", 120.0, "#旅行"))
        repo.insertTransaction(tx("晚餐", 200.0, "#旅行"))
        eventually { local(uid).all { it.isSynced } }
        assertEquals(2, remote().size)
        val lunch = local(uid).first { it.item == "午餐" }
        repo.updateTransaction(lunch.copy(amount = 150.0))
        eventually { local(uid).all { it.isSynced } }
        assertEquals(150.0, remote().getValue("午餐").amount, 0.0)

        val (edited, dinner) = local(uid).let { rows -> rows.first { it.item == "午餐" } to rows.first { it.item == "晚餐" } }
        // The list is given in display order, and the cloud listing is expected to follow it,
        // lunch first.
        repo.updateDayOrder(listOf(edited, dinner))
        eventually { api.getTransactions().map { it.item } == listOf("午餐", "晚餐") }
        // Reversing the list must reverse the cloud order too, so the push carries the new order.
        repo.updateDayOrder(listOf(dinner, edited))
        eventually { api.getTransactions().map { it.item } == listOf("晚餐", "午餐") }

        repo.renameHashtag("#旅行", "#度假")
        // There is no eventually here: the rename has already reached the cloud when renameHashtag
        // returns.
        assertEquals(listOf("#度假", "#度假"), remote().values.map { it.hashtag })
        repo.deleteHashtag("#度假")
        // Deleting the tag blanks it on every cloud transaction, again by the time the call
        // returns.
        assertEquals(listOf("", ""), remote().values.map { it.hashtag })

        repo.deleteTransaction(dinner.id)
        // The delete pushes in the background, so the test polls until only lunch remains.
        eventually { remote().keys == setOf("午餐") }
        assertTrue(local(uid).all { it.isSynced })
    }

    @Test
    fun failedPushesStayUnsyncedUntilTheRetrySync() = runBlocking {
        val uid = signIn()
        repo.insertTransaction(tx("午餐", 120.0))
        repo.insertTransaction(tx("晚餐", 200.0))
        eventually { local(uid).all { it.isSynced } }
        standInDown()
        // Dated one day after the others, so it sorts first in the newest-first lists checked at
        // the end.
        repo.insertTransaction(tx("離線", 50.0, date = "2026/03/06"))
        eventually { repo.syncStatus.value == "本地已儲存 (雲端將於連線時同步)" }
        val rows = local(uid).associateBy { it.item }
        // Reordering while offline also leaves the two reordered rows unsynced, so all three are
        // pending.
        repo.updateDayOrder(listOf(rows.getValue("午餐"), rows.getValue("晚餐")))
        eventually { local(uid).none { it.isSynced } }

        // The network is back with unsynced rows, so the view model's callback syncs.
        standInUp()
        // This sync is the retry: afterwards every row is synced and the cloud order matches the
        // local one.
        repo.syncWithSupabase()
        assertTrue(local(uid).all { it.isSynced })
        assertEquals(listOf("離線", "午餐", "晚餐"), local(uid).map { it.item })
        assertEquals(listOf("離線", "午餐", "晚餐"), api.getTransactions().map { it.item })
    }

    @Test
    fun refusedWritesKeepTheRowsLocalAndUnsynced() = runBlocking {
        // The simulated login has no Supabase session: the cloud refuses its rows.
        val uid = AuthManager.simulateGoogleLogin("tester@mail.example", "測試朋友").id
        repo.insertTransaction(tx("午餐", 120.0))
        repo.insertCategory(CategoryEntity(name = "寵物"))
        eventually { repo.syncStatus.value == "本地已儲存 (雲端將於連線時同步)" }
        repo.syncWithSupabase()
        // The refused rows make the sync fail, with categories named as the table that did not
        // complete.
        assertFalse(repo.lastSyncSucceeded)
        assertEquals("同步未完成：categories", repo.syncStatus.value)
        // The transaction stays local and unsynced, ready for a later sync.
        assertEquals(listOf(false), local(uid).map { it.isSynced })
        // The category is kept locally even though the cloud refused it.
        assertEquals(listOf("寵物"), repo.getCategoriesFlow(uid).first().map { it.name })
    }

    @Test
    fun aSecondDeviceOfTheSameAccountPullsWhatTheFirstPushed() = runBlocking {
        val uid = signIn()
        repo.insertTransaction(tx("午餐", 120.0, "#Food"))
        // A negative amount and an explicit timestamp check that both round-trip through the cloud
        // unchanged.
        repo.insertTransaction(tx("薪水", -50000.0).copy(timestamp = 1_700_000_000_000))
        repo.insertCategory(CategoryEntity(name = "寵物"))
        repo.syncWithSupabase()
        // Local ids are zeroed because a new database assigns its own; every other field must
        // match after the pull.
        val first = local(uid).map { it.copy(id = 0) }

        closeDevice()
        // With the file deleted between close and open, the reopened database is empty, as on a
        // new device still signed in to the same account.
        context.deleteDatabase("flow_ledger_database")
        openDevice()
        assertTrue(local(uid).isEmpty())
        repo.syncWithSupabase()
        assertTrue(repo.lastSyncSucceeded)
        // A single sync rebuilds the same transactions on the empty device.
        assertEquals(first, local(uid).map { it.copy(id = 0) })
        assertEquals(listOf("寵物"), repo.getCategoriesFlow(uid).first().map { it.name })
        assertEquals(listOf("#Food"), repo.getHashtagsFlow(uid).first().map { it.name })
    }
}
