/*
 * Defines the Room database at schema version 11 over seven entity tables, gives one DAO accessor
 * per table, and hands out a single shared instance per process. getDatabase builds that instance
 * lazily behind double-checked locking and registers ten migrations that move an on-disk database
 * one version at a time from 1 to 11. When the database is opened, Room chains the migrations it
 * needs, so a version 3 file runs 3→4, then 4→5, and so on up to 11. After 3→4, 4→5 and 5→6, all
 * seven tables carry the same userId, uuid and isSynced sync columns.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.data.dao.BudgetSettingsDao
import com.example.data.dao.CategoryBudgetMappingDao
import com.example.data.dao.CategoryDao
import com.example.data.dao.HashtagDao
import com.example.data.dao.PlaceDao
import com.example.data.dao.RecurringTransactionDao
import com.example.data.dao.TransactionDao
import com.example.data.model.BudgetSettingsEntity
import com.example.data.model.CategoryBudgetMappingEntity
import com.example.data.model.CategoryEntity
import com.example.data.model.HashtagEntity
import com.example.data.model.PlaceEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity
import java.util.UUID

/**
 * The version here must equal the end version of the last registered migration. If it is raised
 * without a matching Migration, Room cannot find a path and fails when it opens an older database.
 */
@Database(
    entities = [
        TransactionEntity::class,
        CategoryEntity::class,
        PlaceEntity::class,
        HashtagEntity::class,
        RecurringTransactionEntity::class,
        BudgetSettingsEntity::class,
        CategoryBudgetMappingEntity::class
    ],
    version = 11,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun transactionDao(): TransactionDao
    abstract fun categoryDao(): CategoryDao
    abstract fun placeDao(): PlaceDao
    abstract fun hashtagDao(): HashtagDao
    abstract fun recurringTransactionDao(): RecurringTransactionDao
    abstract fun budgetSettingsDao(): BudgetSettingsDao
    abstract fun categoryBudgetMappingDao(): CategoryBudgetMappingDao

    companion object {
        /**
         * The write is visible to threads that take the unlocked fast path in getDatabase, so they
         * never read a stale null after another thread has stored the instance.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // isPinned defaults to 1, so every hashtag row starts pinned unless the insert
                // sets it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `hashtags` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `isPinned` INTEGER NOT NULL DEFAULT 1)")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `recurring_transactions` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `item` TEXT NOT NULL,
                        `place` TEXT NOT NULL,
                        `category` TEXT NOT NULL,
                        `amount` REAL NOT NULL,
                        `isIncome` INTEGER NOT NULL,
                        `hashtag` TEXT NOT NULL,
                        `dayOfMonth` INTEGER NOT NULL,
                        `isEnabled` INTEGER NOT NULL,
                        `lastExecutedMonthYear` TEXT NOT NULL,
                        `orderIndex` INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite needs a non-null DEFAULT to add a NOT NULL column to an existing table.
                // Existing rows therefore take 'local_guest', an empty uuid and isSynced 0.
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `userId` TEXT NOT NULL DEFAULT 'local_guest'")
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `uuid` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `isSynced` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_userId` ON `transactions` (`userId`)")
            }
        }

        // Fixed seed user id that existing rows are attached to when sync columns are added.
        private const val A097_USER_ID = "5b0c3e7a-1d2f-4a6b-9c8e-7f1a2b3c4d5e"

        internal val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Adds sync identity columns to the four non-transaction tables
                // (transactions already got userId/uuid in 3→4).
                val tables = listOf("categories", "places", "hashtags", "recurring_transactions")
                // The steps for each table run in a fixed order: add the columns, reassign userId,
                // backfill uuid, then build the indexes.
                for (t in tables) {
                    db.execSQL("ALTER TABLE `$t` ADD COLUMN `userId` TEXT NOT NULL DEFAULT 'local_guest'")
                    db.execSQL("ALTER TABLE `$t` ADD COLUMN `uuid` TEXT NOT NULL DEFAULT ''")
                    db.execSQL("ALTER TABLE `$t` ADD COLUMN `isSynced` INTEGER NOT NULL DEFAULT 0")

                    // Attach existing rows to the fixed seed user id.
                    db.execSQL("UPDATE `$t` SET `userId` = '$A097_USER_ID'")

                    // Backfill a deterministic uuid derived from the table name and each row's local id.
                    db.query("SELECT `id` FROM `$t`").use { c ->
                        val idIdx = c.getColumnIndexOrThrow("id")
                        while (c.moveToNext()) {
                            val id = c.getLong(idIdx)
                            // Name-based UUIDs are deterministic, so running this again on the
                            // same data gives the same value. Putting the table name in the key
                            // keeps them distinct across tables, so "places:7" and "categories:7"
                            // never collide even though both rows have id 7.
                            val u = UUID.nameUUIDFromBytes("$t:$id".toByteArray(Charsets.UTF_8)).toString()
                            // The uuid and id are bound as arguments instead of being spliced into
                            // the SQL text.
                            db.execSQL("UPDATE `$t` SET `uuid` = ? WHERE `id` = ?", arrayOf(u, id))
                        }
                    }

                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_${t}_userId` ON `$t` (`userId`)")
                    // The unique index has to come after the backfill. Until then every row holds
                    // the default '', and building a UNIQUE index over duplicate values would make
                    // the migration fail.
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_${t}_uuid` ON `$t` (`uuid`)")
                }
            }
        }

        internal val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `budget_settings` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `userId` TEXT NOT NULL DEFAULT 'local_guest',
                        `uuid` TEXT NOT NULL DEFAULT '',
                        `isSynced` INTEGER NOT NULL DEFAULT 0,
                        `needsPct` INTEGER NOT NULL,
                        `wantsPct` INTEGER NOT NULL,
                        `savingsPct` INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // A UNIQUE index on userId allows at most one budget_settings row per user. A
                // second insert for the same user violates the index.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_budget_settings_userId` ON `budget_settings` (`userId`)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_budget_settings_uuid` ON `budget_settings` (`uuid`)")

                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `category_budget_mapping` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `userId` TEXT NOT NULL DEFAULT 'local_guest',
                        `uuid` TEXT NOT NULL DEFAULT '',
                        `isSynced` INTEGER NOT NULL DEFAULT 0,
                        `categoryName` TEXT NOT NULL,
                        `bucket` TEXT NOT NULL
                    )
                    """.trimIndent()
                )
                // This userId index is not unique, so one user can have many category-to-bucket
                // mappings. uuid stays unique per row.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_category_budget_mapping_userId` ON `category_budget_mapping` (`userId`)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_category_budget_mapping_uuid` ON `category_budget_mapping` (`uuid`)")
            }
        }

        internal val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing transactions get an empty note through the default.
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `note` TEXT NOT NULL DEFAULT ''")
            }
        }

        internal val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing rows start with no discount, 0.0.
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `discountAmount` REAL NOT NULL DEFAULT 0.0")
            }
        }

        internal val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing rows become non-advance: isAdvance is 0, and the status and link are
                // empty strings.
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `isAdvance` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `advanceStatus` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `linkedAdvanceUuid` TEXT NOT NULL DEFAULT ''")
            }
        }

        internal val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every existing hashtag gets orderIndex 0, so they all tie until something
                // reorders them.
                db.execSQL("ALTER TABLE `hashtags` ADD COLUMN `orderIndex` INTEGER NOT NULL DEFAULT 0")
            }
        }

        internal val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Nullable columns for the original foreign-currency amount and exchange-rate snapshot;
                // existing rows get null.
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `origAmount` REAL")
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `origCurrency` TEXT")
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `fxRate` REAL")
                db.execSQL("ALTER TABLE `transactions` ADD COLUMN `fxSource` TEXT")
            }
        }

        /**
         * The fast path returns the cached instance without locking. Only the first callers
         * contend on the companion object's monitor.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock, so a thread that waited here uses the instance just
                // built.
                INSTANCE?.let { return it }
                // The application context is used so the singleton does not keep a shorter-lived
                // context, such as an Activity, alive. The name sets the database file.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "flow_ledger_database"
                )
                .addMigrations(
                    MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6,
                    MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11
                )
                .build()
                // The instance is stored before the block returns, so later callers and waiting
                // threads reuse it instead of building a second database.
                INSTANCE = instance
                instance
            }
        }
    }
}
