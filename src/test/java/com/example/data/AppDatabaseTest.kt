/*
 * Exercises AppDatabase on Robolectric: each test gets it through getDatabase, writes rows through
 * its DAOs and checks per-user reads, sync flags, Flow emissions, transactional replacement and
 * upgrades from older schema files. The database file is deleted before each test. After each test
 * the cached INSTANCE is closed and nulled by reflection, so the next getDatabase builds a fresh
 * instance over an empty or freshly written file. The migration tests rely on that order:
 * writeOldFile writes a raw SQLite file with a chosen user_version, and only the following
 * getDatabase call opens and migrates it.
 */
package com.example.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.BudgetSettingsEntity
import com.example.data.model.CategoryBudgetMappingEntity
import com.example.data.model.CategoryEntity
import com.example.data.model.HashtagEntity
import com.example.data.model.PlaceEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies an Android Context and a working SQLite on the JVM, so the database runs
 * without a device.
 */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The migration tests write their file under this name and then read the rows back through
     * getDatabase, so it has to be the file AppDatabase opens.
     */
    private val dbName = "flow_ledger_database"

    @Before
    fun clean() {
        // Removes any file left by an earlier run, so getDatabase starts empty unless the test
        // writes a file first.
        context.deleteDatabase(dbName)
    }

    /** AppDatabase.INSTANCE outlives a test in the same sandbox: close it and clear it. */
    @After
    fun resetInstance() {
        // Setting isAccessible lets the test read and write the cached field through reflection
        // even if it is not public.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        // With the field null, the next test's getDatabase cannot hand back the instance closed
        // just above.
        field.set(null, null)
        // The file is deleted only after close, so no open connection still holds it.
        context.deleteDatabase(dbName)
    }

    @Test
    fun eachDaoStoresAndReadsRowsPerUser() = runBlocking {
        val db = AppDatabase.getDatabase(context)
        // User a is written first, so a's rows get the lower ids; the all-users order checks at
        // the end depend on this.
        for (u in listOf("a", "b")) {
            db.transactionDao().insert(TransactionEntity(userId = u, date = "2026/01/02", place = "p", category = "Food", item = "t-$u", amount = 1.0, month = 1, year = 2026))
            db.categoryDao().insertAll(listOf(CategoryEntity(userId = u, name = "c-$u")))
            db.placeDao().insert(PlaceEntity(userId = u, name = "z-$u", isPinned = false))
            // z is inserted unpinned before y is inserted pinned, so a pinned-first order shows up
            // as y before z, the reverse of insertion.
            db.placeDao().insert(PlaceEntity(userId = u, name = "y-$u", isPinned = true))
            db.hashtagDao().insert(HashtagEntity(userId = u, name = "#h-$u"))
            db.recurringTransactionDao().insert(RecurringTransactionEntity(userId = u, item = "r-$u", place = "p", category = "c", amount = 5.0))
            // A disabled twin separates getRecurringByUser, which returns both rows, from
            // getEnabledRecurring, which must drop it.
            db.recurringTransactionDao().insert(RecurringTransactionEntity(userId = u, item = "off-$u", place = "p", category = "c", amount = 5.0, isEnabled = false))
            // Different needsPct values, 60 for a and 40 for b, show whose settings row getByUser
            // returned.
            db.budgetSettingsDao().insert(BudgetSettingsEntity(userId = u, needsPct = if (u == "a") 60 else 40))
            db.categoryBudgetMappingDao().insert(CategoryBudgetMappingEntity(userId = u, categoryName = "c-$u", bucket = "NEEDS"))
        }
        // first() takes the Flow's current emission, which already includes the rows written
        // above.
        assertEquals(listOf("t-a"), db.transactionDao().getTransactionsByUser("a").first().map { it.item })
        assertEquals(listOf("c-a"), db.categoryDao().getCategoriesByUser("a").first().map { it.name })
        // Pinned places first (isPinned, not the other version's isFavorite).
        assertEquals(listOf("y-a", "z-a"), db.placeDao().getPlacesByUser("a").first().map { it.name })
        assertEquals("#h-a", db.hashtagDao().getByNameForUser("#h-a", "a")?.name)
        // '#h-a' exists only under user a, so looking it up as b gives null: the lookup needs both
        // the name and the user to match.
        assertNull(db.hashtagDao().getByNameForUser("#h-a", "b"))
        // Both of b's rows come back, in insertion order, with the disabled one included.
        assertEquals(listOf("r-b", "off-b"), db.recurringTransactionDao().getRecurringByUser("b").first().map { it.item })
        assertEquals(listOf("r-b"), db.recurringTransactionDao().getEnabledRecurring("b").map { it.item })
        assertEquals(60, db.budgetSettingsDao().getByUser("a").first()?.needsPct)
        assertEquals(listOf("c-b"), db.categoryBudgetMappingDao().getAllByUserOnce("b").map { it.categoryName })
        // Each user has exactly one mapping, so a count of 1 shows b's row is left out.
        assertEquals(1, db.categoryBudgetMappingDao().getCountByUser("a"))
        // The all-users lists run in insertion (id) order.
        assertEquals(listOf("c-a", "c-b"), db.categoryDao().getAllCategories().first().map { it.name })
        // With ids z-a 1, y-a 2, z-b 3, y-b 4, the expected order y-b, z-b, y-a, z-a is the ids in
        // descending order, 4, 3, 2, 1.
        assertEquals(listOf("y-b", "z-b", "y-a", "z-a"), db.placeDao().getAllPlaces().first().map { it.name })
        assertEquals(listOf("#h-a", "#h-b"), db.hashtagDao().getAllHashtags().first().map { it.name })
    }

    /** Every DAO's unsynced query and markSynced touch only the named user's row. */
    @Test
    fun markSyncedClearsOnlyThatUsersRow() = runBlocking {
        val db = AppDatabase.getDatabase(context)
        // check inserts a row for a and one for b, then marks a's id under user b: a must still be
        // unsynced because markSynced matches the user as well as the id. Only marking it under a
        // clears it, and b's row stays unsynced throughout.
        suspend fun <T> check(insert: suspend (String) -> Long, unsynced: suspend (String) -> List<T>, mark: suspend (Long, String) -> Unit) {
            // Only a's id is kept; b's row is there to show that a mark never spreads to another
            // user's row.
            val id = insert("a")
            insert("b")
            mark(id, "b")
            assertEquals(1, unsynced("a").size)
            mark(id, "a")
            assertEquals(0, unsynced("a").size)
            assertEquals(1, unsynced("b").size)
        }
        val c = db.categoryDao()
        // Method references let the same check run unchanged over all six DAOs used here.
        check({ c.insert(CategoryEntity(userId = it, name = "c")) }, c::getUnsyncedByUser, c::markSynced)
        val p = db.placeDao()
        check({ p.insert(PlaceEntity(userId = it, name = "p")) }, p::getUnsyncedByUser, p::markSynced)
        val h = db.hashtagDao()
        check({ h.insert(HashtagEntity(userId = it, name = "#h")) }, h::getUnsyncedByUser, h::markSynced)
        val r = db.recurringTransactionDao()
        check({ r.insert(RecurringTransactionEntity(userId = it, item = "i", place = "p", category = "c", amount = 1.0)) }, r::getUnsyncedByUser, r::markSynced)
        val s = db.budgetSettingsDao()
        check({ s.insert(BudgetSettingsEntity(userId = it)) }, s::getUnsyncedByUser, s::markSynced)
        val m = db.categoryBudgetMappingDao()
        check({ m.insert(CategoryBudgetMappingEntity(userId = it, categoryName = "c")) }, m::getUnsyncedByUser, m::markSynced)
    }

    @Test
    fun flowEmitsAfterWrite() = runBlocking {
        val dao = AppDatabase.getDatabase(context).hashtagDao()
        // With an unlimited channel, send never suspends, so the collector never waits on the
        // test.
        val seen = Channel<List<String>>(Channel.UNLIMITED)
        val job = launch(Dispatchers.IO) { dao.getHashtagsByUser("a").collect { list -> seen.send(list.map { it.name }) } }
        // The 5000 ms timeout turns a Flow that never emits into a failure instead of a hung test.
        assertEquals(emptyList<String>(), withTimeout(5000) { seen.receive() })
        dao.insert(HashtagEntity(userId = "a", name = "#new"))
        assertEquals(listOf("#new"), withTimeout(5000) { seen.receive() })
        // The collector would otherwise keep running, and runBlocking would not return while its
        // child job is active.
        job.cancel()
    }

    /** replaceForUser runs delete and insert in one transaction: a failing insert keeps the old rows. */
    @Test
    fun replaceForUserRollsBackWhenInsertFails() = runBlocking {
        val db = AppDatabase.getDatabase(context)
        val dao = db.hashtagDao()
        dao.insert(HashtagEntity(userId = "a", name = "#old"))
        // The trigger aborts any insert named '#bad', so the replacement fails on its second row,
        // after the delete and the '#ok' insert have already run.
        db.openHelper.writableDatabase.execSQL("CREATE TRIGGER boom BEFORE INSERT ON hashtags WHEN NEW.name = '#bad' BEGIN SELECT RAISE(ABORT, 'bad'); END")
        // runCatching keeps the abort from ending the test, so the rollback can be checked.
        val failed = runCatching { dao.replaceForUser("a", listOf(HashtagEntity(userId = "a", name = "#ok"), HashtagEntity(userId = "a", name = "#bad"))) }
        assertTrue(failed.isFailure)
        // '#old' still being present shows that the delete was undone along with the partial
        // insert.
        assertEquals(listOf("#old"), dao.getHashtagsByUser("a").first().map { it.name })
        // Without '#bad' the trigger never fires, so the same call now commits.
        dao.replaceForUser("a", listOf(HashtagEntity(userId = "a", name = "#ok")))
        assertEquals(listOf("#ok"), dao.getHashtagsByUser("a").first().map { it.name })
    }

    /**
     * Writes a database file with the framework SQLiteDatabase, outside Room, and stamps its
     * version; the next getDatabase treats the file as that schema version and migrates it.
     */
    private fun writeOldFile(version: Int, vararg sql: String) {
        // The databases directory may not exist yet in a fresh sandbox, so it is created before
        // the file is opened.
        val file = context.getDatabasePath(dbName).apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            sql.forEach { db.execSQL(it) }
            // version writes SQLite's user_version, which Room compares with its own to choose the
            // migrations to run.
            db.version = version
        }
    }

    @Test
    fun version1FileMigratesWithItsRows() = runBlocking {
        writeOldFile(
            1,
            "CREATE TABLE `transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT NOT NULL, `place` TEXT NOT NULL, `category` TEXT NOT NULL, `item` TEXT NOT NULL, `amount` REAL NOT NULL, `hashtag` TEXT NOT NULL, `month` INTEGER NOT NULL, `year` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)",
            "CREATE INDEX `index_transactions_year_month` ON `transactions` (`year`, `month`)",
            "CREATE INDEX `index_transactions_category` ON `transactions` (`category`)",
            "CREATE INDEX `index_transactions_date` ON `transactions` (`date`)",
            "CREATE TABLE `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `iconKey` TEXT NOT NULL, `colorHex` INTEGER NOT NULL, `isIncome` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL)",
            "CREATE TABLE `places` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `isPinned` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL)",
            "INSERT INTO transactions (date, place, category, item, amount, hashtag, month, year, timestamp) VALUES ('2020/05/01', '全家', 'Food', '早餐', 55.0, '', 5, 2020, 1588291200000)",
            "INSERT INTO categories (name, iconKey, colorHex, isIncome, orderIndex) VALUES ('Food', 'restaurant', 1, 0, 0), ('Income', 'payments', 2, 1, 1)"
        )
        // Opening here runs the migrations from version 1 onward; if the rows were lost, getById
        // would return null and the !! below would fail.
        val db = AppDatabase.getDatabase(context)
        val tx = db.transactionDao().getById(1)!!
        // Rows from a file without users are assigned to 'local_guest'.
        assertEquals("早餐" to "local_guest", tx.item to tx.userId)
        // A column absent from the old file comes out null for the migrated row.
        assertNull(tx.origAmount)
        // 4→5 gives every old category a distinct uuid derived from table and id.
        val uuids = db.categoryDao().getAllCategories().first().map { it.uuid }
        // The expected values are built the same way, as name-based UUIDs of 'categories:1' and
        // 'categories:2', in id order.
        assertEquals(listOf(1, 2).map { UUID.nameUUIDFromBytes("categories:$it".toByteArray()).toString() }, uuids)
    }

    @Test
    fun version10FileMigratesWithItsRows() = runBlocking {
        // These shared leading columns are put in front of each table's own columns below.
        val sync = "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL DEFAULT 'local_guest', `uuid` TEXT NOT NULL DEFAULT '', `isSynced` INTEGER NOT NULL DEFAULT 0"
        val tables = mapOf(
            "transactions" to "`date` TEXT NOT NULL, `place` TEXT NOT NULL, `category` TEXT NOT NULL, `item` TEXT NOT NULL, `amount` REAL NOT NULL, `hashtag` TEXT NOT NULL, `month` INTEGER NOT NULL, `year` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `note` TEXT NOT NULL DEFAULT '', `discountAmount` REAL NOT NULL DEFAULT 0.0, `isAdvance` INTEGER NOT NULL DEFAULT 0, `advanceStatus` TEXT NOT NULL DEFAULT '', `linkedAdvanceUuid` TEXT NOT NULL DEFAULT ''",
            "categories" to "`name` TEXT NOT NULL, `iconKey` TEXT NOT NULL, `colorHex` INTEGER NOT NULL, `isIncome` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL",
            "places" to "`name` TEXT NOT NULL, `isPinned` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL",
            "hashtags" to "`name` TEXT NOT NULL, `isPinned` INTEGER NOT NULL DEFAULT 1, `orderIndex` INTEGER NOT NULL DEFAULT 0",
            "recurring_transactions" to "`item` TEXT NOT NULL, `place` TEXT NOT NULL, `category` TEXT NOT NULL, `amount` REAL NOT NULL, `isIncome` INTEGER NOT NULL, `hashtag` TEXT NOT NULL, `dayOfMonth` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `lastExecutedMonthYear` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL",
            "budget_settings" to "`needsPct` INTEGER NOT NULL, `wantsPct` INTEGER NOT NULL, `savingsPct` INTEGER NOT NULL",
            "category_budget_mapping" to "`categoryName` TEXT NOT NULL, `bucket` TEXT NOT NULL"
        )
        // Each table gets a userId index, unique only for budget_settings, and a unique uuid
        // index; the filter then drops the uuid index for transactions, which gets the three
        // indexes appended after it instead.
        val sql = tables.flatMap { (t, cols) ->
            listOf(
                "CREATE TABLE `$t` ($sync, $cols)",
                "CREATE ${if (t == "budget_settings") "UNIQUE " else ""}INDEX `index_${t}_userId` ON `$t` (`userId`)",
                "CREATE UNIQUE INDEX `index_${t}_uuid` ON `$t` (`uuid`)"
            )
        }.filter { it != "CREATE UNIQUE INDEX `index_transactions_uuid` ON `transactions` (`uuid`)" } + listOf(
            "CREATE INDEX `index_transactions_year_month` ON `transactions` (`year`, `month`)",
            "CREATE INDEX `index_transactions_category` ON `transactions` (`category`)",
            "CREATE INDEX `index_transactions_date` ON `transactions` (`date`)",
            "INSERT INTO transactions (userId, uuid, date, place, category, item, amount, hashtag, month, year, timestamp) VALUES ('u1', 'x-1', '2025/02/03', '7-11', 'Food', '咖啡', 45.0, '#a', 2, 2025, 1738540800000)",
            "INSERT INTO hashtags (userId, uuid, name) VALUES ('u1', 'h-1', '#a')"
        )
        // The spread turns the list into the vararg array that writeOldFile takes.
        writeOldFile(10, *sql.toTypedArray())
        val db = AppDatabase.getDatabase(context)
        // The rows belong to 'u1', not the guest, so the upgrade kept the stored userId.
        assertEquals(listOf("咖啡"), db.transactionDao().getTransactionsByUser("u1").first().map { it.item })
        assertEquals(listOf("#a"), db.hashtagDao().getHashtagsByUser("u1").first().map { it.name })
    }
}
