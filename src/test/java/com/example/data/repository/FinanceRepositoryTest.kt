/*
 * Drives FinanceRepository against the AppDatabase singleton under Robolectric, signed out so that
 * each call acts for the local guest account unless a test signs in. Each test writes through
 * repository methods, then reads back the first emission of the matching flow, so assertions see
 * what was stored rather than the objects passed in. setUp has to run AuthManager.init before
 * signOut and before the repository is built. tearDown closes the database and clears its static
 * instance, so the next test's getDatabase call builds a new instance instead of returning the
 * closed one. The tests cover seeding, transactions and day order, advances and their settlements,
 * categories, places, hashtags, recurring runs, resets and a failing sync.
 */
package com.example.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.SampleDataProvider
import com.example.data.model.CategoryEntity
import com.example.data.model.PlaceEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity
import com.example.data.remote.AuthManager
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The guest account's jobs, offline, through FinanceRepository on AppDatabase.getDatabase. */
@RunWith(RobolectricTestRunner::class)
class FinanceRepositoryTest {
    /**
     * Owner id the flows are queried with; rows inserted without a user are expected to show up
     * under it.
     */
    private val guest = "local_guest"
    private lateinit var db: AppDatabase
    private lateinit var repo: FinanceRepository

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // init must come before signOut; signing out leaves the guest as the current account for
        // every write in the test.
        AuthManager.init(context)
        AuthManager.signOut()
        db = AppDatabase.getDatabase(context)
        repo = FinanceRepository(db, context)
    }

    @After
    fun tearDown() {
        db.close()
        // AppDatabase keeps its instance in a static field that outlives the test.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Builds an unsaved guest transaction on a fixed day, with month and year repeating the date's
     * parts; advanceStatus is PENDING only for an advance and empty otherwise, which is the state
     * the advance tests start from.
     */
    private fun tx(item: String, amount: Double, hashtag: String = "", isAdvance: Boolean = false) = TransactionEntity(
        date = "2026/03/05", place = "全家", category = "飲食", item = item, amount = amount, hashtag = hashtag,
        isAdvance = isAdvance, advanceStatus = if (isAdvance) "PENDING" else "", month = 3, year = 2026,
    )

    /**
     * Both helpers take one snapshot: first() reads the flow's first emission and stops
     * collecting.
     */
    private suspend fun txs() = repo.getTransactionsFlow(guest).first()
    /**
     * Keeps only names, in the flow's order, so tests can check insertion and reorder order.
     */
    private suspend fun tags() = repo.getHashtagsFlow(guest).first().map { it.name }

    @Test
    fun firstStartSeedsDefaultsOnce() = runBlocking {
        // Seeding twice must not duplicate: the sorted list of six names compared below would hold
        // twelve if the second call inserted again.
        repo.checkAndSeedInitialData(guest)
        repo.checkAndSeedInitialData(guest)
        assertEquals(listOf("交通", "居住", "其他", "娛樂", "飲食", "收入").sorted(),
            repo.getCategoriesFlow(guest).first().map { it.name }.sorted())
        // Compared as a set, so this checks which places exist, not how many rows there are.
        assertEquals(setOf("全家", "7-11"), repo.getPlacesFlow(guest).first().map { it.name }.toSet())
        assertTrue(repo.getRecurringTransactionsFlow(guest).first().isEmpty())

        // The account SampleDataProvider names gets its own categories and recurring items.
        val a097 = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964"
        repo.checkAndSeedInitialData(a097)
        // These counts differ from the guest's six categories and zero recurring items, which
        // shows that seeding picks its data by account id.
        assertEquals(18, repo.getCategoriesFlow(a097).first().size)
        assertEquals(7, repo.getRecurringTransactionsFlow(a097).first().size)
    }

    @Test
    fun addEditReorderAndDeleteTransaction() = runBlocking {
        // A comma-separated string registers each tag; the second insert adds none, and tags()
        // keeps first-seen order.
        repo.insertTransaction(tx("午餐", 120.0, "#Food, #trip"))
        repo.insertTransaction(tx("晚餐", 200.0))
        assertEquals(listOf("#Food", "#trip"), tags())

        val lunch = txs().first { it.item == "午餐" }
        // copy keeps the id and uuid of the loaded row, so the update replaces that row and only
        // the amount changes.
        repo.updateTransaction(lunch.copy(amount = 150.0))
        assertEquals(150.0, txs().first { it.item == "午餐" }.amount, 0.0)

        // The first row of the new order gets the latest timestamp.
        val dinner = txs().first { it.item == "晚餐" }
        repo.updateDayOrder(listOf(lunch, dinner))
        assertEquals(listOf("午餐", "晚餐"), txs().map { it.item })
        // Reversing the list flips the stamps, so the order follows the latest call rather than
        // insertion.
        repo.updateDayOrder(listOf(dinner, lunch))
        assertEquals(listOf("晚餐", "午餐"), txs().map { it.item })

        // The lunch copy was taken before the updates; its id still matches because updates keep
        // the id.
        repo.deleteTransaction(lunch.id)
        assertEquals(listOf("晚餐"), txs().map { it.item })
    }

    @Test
    fun advanceIsSettledPartlyThenFullyAndDeletedWithSettlements() = runBlocking {
        repo.insertTransaction(tx("代墊門票", 100.0, isAdvance = true))
        val advance = txs().single()
        assertEquals("PENDING", advance.advanceStatus)

        // Settles 30 of 100: a new row linked by linkedAdvanceUuid carries the amount and the
        // note, and the advance stays PENDING with 70 unpaid.
        repo.settleAdvance(advance.uuid, 30.0, "2026/03/06", "小明")
        assertEquals("PENDING", txs().first { it.uuid == advance.uuid }.advanceStatus)
        val settlement = txs().single { it.linkedAdvanceUuid == advance.uuid }
        assertEquals(30.0, settlement.amount, 0.0)
        assertEquals("小明", settlement.note)

        // The remaining 70 brings the total to 100, equal to the advance, which flips it to
        // SETTLED; the note argument can be left out.
        repo.settleAdvance(advance.uuid, 70.0, "2026/03/07")
        assertEquals("SETTLED", txs().first { it.uuid == advance.uuid }.advanceStatus)

        // Removes the advance together with both linked settlement rows, so nothing is left.
        repo.deleteAdvancePayment(advance.uuid)
        assertTrue(txs().isEmpty())
    }

    @Test
    fun advanceStatusFollowsSettlements() = runBlocking {
        repo.insertTransaction(tx("代墊", 100.0, isAdvance = true))
        val advance = txs().single()
        // Overpaying settles; removing a settlement reopens the advance.
        repo.settleAdvance(advance.uuid, 120.0, "2026/03/06")
        assertEquals("SETTLED", txs().first { it.uuid == advance.uuid }.advanceStatus)
        // This goes through the ordinary deleteTransaction, so the status recomputation has to run
        // on that path too: with 0 of 100 repaid, the advance is PENDING again.
        repo.deleteTransaction(txs().single { it.linkedAdvanceUuid == advance.uuid }.id)
        assertEquals("PENDING", txs().single().advanceStatus)
    }

    @Test
    fun editingAnAdvanceKeepsItsStatusInLineWithItsSettlements() = runBlocking {
        repo.insertTransaction(tx("代墊", 1200.0, isAdvance = true))
        val opened = txs().single()
        // A full 1200 repayment settles it.
        repo.settleAdvance(opened.uuid, 1200.0, "2026/03/06")
        // Saving a copy taken before the settlement does not bring PENDING back.
        repo.updateTransaction(opened)
        assertEquals("SETTLED", txs().first { it.uuid == opened.uuid }.advanceStatus)
        // Raising the amount to 1500 against 1200 repaid leaves 300 open, so the stored status
        // becomes PENDING even though the copy said SETTLED.
        repo.updateTransaction(txs().first { it.uuid == opened.uuid }.copy(amount = 1500.0))
        assertEquals("PENDING", txs().first { it.uuid == opened.uuid }.advanceStatus)
    }

    @Test
    fun categoriesAndPlaces() = runBlocking {
        // The entity names no owner, yet it appears in the guest's flow, so insertCategory assigns
        // the current account.
        repo.insertCategory(CategoryEntity(name = "寵物", iconKey = "pets", colorHex = 0xFFF97316))
        val pet = repo.getCategoriesFlow(guest).first().single()
        repo.updateCategory(pet.copy(name = "毛孩"))
        assertEquals("毛孩", repo.getCategoriesFlow(guest).first().single().name)
        repo.deleteCategory(pet.id)
        // Nothing was seeded in this test, so the guest has no categories left after the delete.
        assertTrue(repo.getCategoriesFlow(guest).first().isEmpty())

        repo.insertPlace(PlaceEntity(name = "星巴克", isPinned = false))
        val place = repo.getPlacesFlow(guest).first().single()
        // Pinning is an ordinary update of the copied row.
        repo.updatePlace(place.copy(isPinned = true))
        assertTrue(repo.getPlacesFlow(guest).first().single().isPinned)
        repo.deletePlace(place.id)
        assertTrue(repo.getPlacesFlow(guest).first().isEmpty())
    }

    @Test
    fun duplicatePlaceNamesAreFolded() = runBlocking {
        repo.insertPlace(PlaceEntity(name = "全家"))
        // The padded name trims to the existing one and the blank name is dropped, leaving one
        // row.
        repo.insertPlace(PlaceEntity(name = "  全家 "))
        repo.insertPlace(PlaceEntity(name = "   "))
        assertEquals(listOf("全家"), repo.getPlacesFlow(guest).first().map { it.name })
        // Rows of the same name written by older versions all go with the delete.
        db.placeDao().insert(PlaceEntity(name = "全家 "))
        // Deleting one id has to remove every row whose trimmed name matches; otherwise the flow
        // would still list the DAO row.
        repo.deletePlace(repo.getPlacesFlow(guest).first().first().id)
        assertTrue(repo.getPlacesFlow(guest).first().isEmpty())
    }

    @Test
    fun hashtagsAddRenameMergeDeleteAndReorder() = runBlocking {
        // A name given without # is stored with one added.
        repo.insertHashtag("旅行")
        repo.insertTransaction(tx("機票", 5000.0, "#旅行, #出差"))
        // The recurring item's tag is already known, so no tag is added.
        repo.insertRecurringTransaction(RecurringTransactionEntity(item = "保險", place = "網銀", category = "其他", amount = 900.0, hashtag = "#旅行"))
        assertEquals(listOf("#旅行", "#出差"), tags())

        // Renaming rewrites the tag in each transaction and recurring string and keeps its
        // position, both in the list and in the string.
        repo.renameHashtag("旅行", "#度假")
        assertEquals(listOf("#度假", "#出差"), tags())
        assertEquals("#度假, #出差", txs().single().hashtag)
        assertEquals("#度假", repo.getRecurringTransactionsFlow(guest).first().single().hashtag)

        // Merging the first tag into the second drops it from the list and collapses the
        // transaction's "#度假, #出差" to a single "#出差" instead of a repeated tag.
        repo.mergeHashtags("#度假", "#出差")
        assertEquals(listOf("#出差"), tags())
        assertEquals("#出差", txs().single().hashtag)

        repo.insertHashtag("#家用")
        // The order given becomes the flow's order.
        repo.reorderHashtags(listOf("#家用", "#出差"))
        assertEquals(listOf("#家用", "#出差"), tags())

        // Delete also accepts the name without # and strips the tag from every string that holds
        // it.
        repo.deleteHashtag("出差")
        assertEquals(listOf("#家用"), tags())
        assertEquals("", txs().single().hashtag)
        // The recurring item held #度假 before the merge, so finding it cleared here shows the merge
        // rewrote it to #出差 as well.
        assertEquals("", repo.getRecurringTransactionsFlow(guest).first().single().hashtag)
    }

    @Test
    fun hashtagNamesAreNormalised() = runBlocking {
        // Trimmed and given a # prefix; "#FOOD" then counts as the same tag regardless of case,
        // and the blank name is dropped.
        repo.insertHashtag("  food ")
        repo.insertHashtag("#FOOD")
        repo.insertHashtag("   ")
        // Space-separated tags are split too; #Food matches #food without adding a row, and #早餐 is
        // new.
        repo.insertTransaction(tx("早餐", 60.0, "#Food #早餐"))
        assertEquals(listOf("#food", "#早餐"), tags())
    }

    @Test
    fun recurringSaveToggleDeleteAndMonthRun() = runBlocking {
        // Day 31 in a 28-day February is clamped to the month's last day and booked on the 28th.
        repo.insertRecurringTransaction(RecurringTransactionEntity(item = "房租", place = "內湖", category = "居住", amount = 8500.0, dayOfMonth = 31))
        repo.insertRecurringTransaction(RecurringTransactionEntity(item = "薪水", place = "公司", category = "收入", amount = 50000.0, isIncome = true))
        repo.insertRecurringTransaction(RecurringTransactionEntity(item = "健身房", place = "WG", category = "運動", amount = 1388.0))
        val gym = repo.getRecurringTransactionsFlow(guest).first().first { it.item == "健身房" }
        // Disabled items are left out of month runs, so 2 of the 3 are booked below; skippedCount
        // stays 0, which shows it does not count disabled items.
        repo.updateRecurringTransaction(gym.copy(isEnabled = false))
        assertFalse(repo.getRecurringTransactionsFlow(guest).first().first { it.item == "健身房" }.isEnabled)

        val first = repo.executeRecurringTransactionsForMonth(2026, 2)
        assertEquals(2, first.insertedCount)
        assertEquals(0, first.skippedCount)
        val rows = txs().associateBy { it.item }
        assertEquals("2026/02/28", rows.getValue("房租").date)
        // Income is booked as a negative amount: 50000 becomes -50000.
        assertEquals(-50000.0, rows.getValue("薪水").amount, 0.0)

        repo.deleteRecurringTransaction(gym.id)
        assertEquals(2, repo.getRecurringTransactionsFlow(guest).first().size)
    }

    @Test
    fun recurringRunsDoNotBookTwice() = runBlocking {
        repo.insertRecurringTransaction(RecurringTransactionEntity(item = "房租", place = "內湖", category = "居住", amount = 8500.0))
        // The first run books the rent for April.
        repo.executeRecurringTransactionsForMonth(2026, 4)
        // Even a forced run skips an item whose row for that month exists: 0 inserted, 1 skipped.
        val again = repo.executeRecurringTransactionsForMonth(2026, 4, isForceOverride = true)
        assertEquals(0, again.insertedCount)
        assertEquals(1, again.skippedCount)
        // With the booked row gone, only a forced run books it again.
        repo.deleteTransaction(txs().single().id)
        // Unforced, the month counts as already run even though its row is gone.
        assertEquals(0, repo.executeRecurringTransactionsForMonth(2026, 4).insertedCount)
        assertEquals(1, repo.executeRecurringTransactionsForMonth(2026, 4, isForceOverride = true).insertedCount)
    }

    @Test
    fun dueTodayRunBooksOnlyWhatIsDueAndNotBooked() = runBlocking {
        // Uses the real clock, so which branch runs depends on the day the test runs.
        val today = LocalDate.now()
        // Day 1 has always arrived by today, so this item is always due.
        repo.insertRecurringTransaction(RecurringTransactionEntity(item = "月費", place = "OpenAI", category = "科技", amount = 660.0, dayOfMonth = 1))
        // On the last day of a month every day has come, so the not-yet-due item needs a later day.
        val later = today.dayOfMonth < YearMonth.from(today).lengthOfMonth()
        if (later) {
            // Due tomorrow, so not yet due today.
            repo.insertRecurringTransaction(RecurringTransactionEntity(item = "房租", place = "內湖", category = "居住", amount = 8500.0, dayOfMonth = today.dayOfMonth + 1))
        }
        // Only the day-1 item books; the second call finds it booked and inserts nothing.
        assertEquals(1, repo.executeDueRecurringTransactionsForToday().insertedCount)
        assertEquals(0, repo.executeDueRecurringTransactionsForToday().insertedCount)
        assertEquals(listOf("月費"), txs().map { it.item })
    }

    @Test
    fun resetToSampleDataSummaryAndGuestReset() = runBlocking {
        repo.checkAndSeedInitialData(guest)
        // Freshly seeded defaults alone do not count as meaningful data.
        assertFalse(repo.getGuestDataSummary().hasMeaningfulData)

        repo.insertTransaction(tx("自訂", 10.0))
        // Replaces every guest transaction with the SampleDataProvider set, so the custom row is
        // gone and the count equals the sample size.
        repo.resetToSampleData()
        val sampleCount = SampleDataProvider.getSampleTransactions().size
        assertEquals(sampleCount, txs().size)
        assertFalse(txs().any { it.item == "自訂" })
        assertTrue("#Fix Expense" in tags())

        val summary = repo.getGuestDataSummary()
        assertEquals(sampleCount, summary.transactionCount)
        assertTrue(summary.hasMeaningfulData)

        // Succeeds for the guest, clears transactions and hashtags, and leaves the six default
        // categories.
        assertTrue(repo.resetGuestAccount().isSuccess)
        assertTrue(txs().isEmpty())
        assertTrue(tags().isEmpty())
        assertEquals(6, repo.getCategoriesFlow(guest).first().size)
        assertFalse(repo.getGuestDataSummary().hasMeaningfulData)
    }

    @Test
    fun signedInAccountCannotBeResetAsGuestAndSyncFailsGracefullyOffline() = runBlocking {
        // Points the sync at a loopback URL so its request fails; the finally block clears the
        // property so other tests are unaffected.
        System.setProperty("supabase.url", "http://127.0.0.1:9/")
        try {
            // Switches the current account from the guest to a signed-in user.
            val user = AuthManager.simulateGoogleLogin("tester@mail.example", "測試朋友")
            // The guest reset is refused for a signed-in account and comes back as a failed Result
            // instead of throwing.
            assertTrue(repo.resetGuestAccount().isFailure)
            // Returns normally after the failed request, leaving lastSyncSucceeded and isSyncing
            // false and a status that starts with the failure prefix.
            repo.syncWithSupabase()
            assertFalse(repo.lastSyncSucceeded)
            assertFalse(repo.isSyncing.value)
            assertTrue(repo.syncStatus.value!!.startsWith("同步失敗"))
            // Local writes stay, unsynced, for the next sync.
            repo.insertTransaction(tx("離線", 50.0))
            // The row belongs to the signed-in user's id, so it is read from that flow rather than
            // the guest's.
            assertFalse(repo.getTransactionsFlow(user.id).first().single().isSynced)
        } finally {
            System.clearProperty("supabase.url")
            // Signing out keeps the signed-in account from leaking into later tests.
            AuthManager.signOut()
        }
    }
}
