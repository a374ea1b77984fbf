/*
 * Implements the Room database for the app's finance data. It creates seven tables with their
 * indexes, checks on each open that the schema in the file matches what the entity classes expect,
 * and hands out one lazily built DAO per table. Room drives the open delegate: createAllTables
 * runs on a fresh file, migrations run between onPreMigrate and onPostMigrate, onValidateSchema
 * compares each table, and onOpen starts the invalidation tracker. The table names listed in
 * createInvalidationTracker and clearAllTables must stay in step with the CREATE statements,
 * because those lists decide which tables are watched for changes and which are emptied.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.example.data.dao.BudgetSettingsDao
import com.example.data.dao.BudgetSettingsDao_Impl
import com.example.data.dao.CategoryBudgetMappingDao
import com.example.data.dao.CategoryBudgetMappingDao_Impl
import com.example.data.dao.CategoryDao
import com.example.data.dao.CategoryDao_Impl
import com.example.data.dao.HashtagDao
import com.example.data.dao.HashtagDao_Impl
import com.example.data.dao.PlaceDao
import com.example.data.dao.PlaceDao_Impl
import com.example.data.dao.RecurringTransactionDao
import com.example.data.dao.RecurringTransactionDao_Impl
import com.example.data.dao.TransactionDao
import com.example.data.dao.TransactionDao_Impl

import kotlin.reflect.KClass

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is wrapped in Kotlin's lazy, whose default mode is synchronized. The implementation
   * is built at most once, on the first call to its accessor, and that same instance is returned
   * afterward. Each one is given a reference to this database.
   */
  private val _transactionDao: Lazy<TransactionDao> = lazy {
    TransactionDao_Impl(this)
  }

  private val _categoryDao: Lazy<CategoryDao> = lazy {
    CategoryDao_Impl(this)
  }

  private val _placeDao: Lazy<PlaceDao> = lazy {
    PlaceDao_Impl(this)
  }

  private val _hashtagDao: Lazy<HashtagDao> = lazy {
    HashtagDao_Impl(this)
  }

  private val _recurringTransactionDao: Lazy<RecurringTransactionDao> = lazy {
    RecurringTransactionDao_Impl(this)
  }

  private val _budgetSettingsDao: Lazy<BudgetSettingsDao> = lazy {
    BudgetSettingsDao_Impl(this)
  }

  private val _categoryBudgetMappingDao: Lazy<CategoryBudgetMappingDao> = lazy {
    CategoryBudgetMappingDao_Impl(this)
  }

  /**
   * Room asks for this delegate when it opens the file. The object returned holds the schema
   * version, the expected identity hashes and the callbacks for creating, dropping and validating
   * tables.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The schema version is 11. The first hash string is the same value that createAllTables
    // writes into room_master_table, and Room compares the stored value with it on open. If any
    // table definition here changes, both places must be updated together or they disagree. The
    // strings are compared exactly as they are written.
    val _openDelegate = object : RoomOpenDelegate(11, "e3de7d67c2babe3511b25e6b9504c31f", "744f7dfce402e0ee5d2004d91c21999f") {
      // Builds the whole schema in an empty file. Every statement uses IF NOT EXISTS, so a table
      // or index that already exists is skipped instead of failing. An existing table with
      // different columns is left as it is and is only caught later by onValidateSchema.
      public override fun createAllTables(connection: SQLiteConnection) {
        // userId defaults to 'local_guest' and uuid to an empty string, so inserts that leave them
        // out still succeed. The four orig and fx columns are the only nullable columns in the
        // schema; every other column is NOT NULL and needs a value or a default. Unlike the other
        // tables, transactions has no unique index on uuid, so several rows may share a uuid,
        // including the empty default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL DEFAULT 'local_guest', `uuid` TEXT NOT NULL DEFAULT '', `isSynced` INTEGER NOT NULL DEFAULT 0, `date` TEXT NOT NULL, `place` TEXT NOT NULL, `category` TEXT NOT NULL, `item` TEXT NOT NULL, `amount` REAL NOT NULL, `hashtag` TEXT NOT NULL, `note` TEXT NOT NULL DEFAULT '', `discountAmount` REAL NOT NULL DEFAULT 0.0, `isAdvance` INTEGER NOT NULL DEFAULT 0, `advanceStatus` TEXT NOT NULL DEFAULT '', `linkedAdvanceUuid` TEXT NOT NULL DEFAULT '', `month` INTEGER NOT NULL, `year` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `origAmount` REAL, `origCurrency` TEXT, `fxRate` REAL, `fxSource` TEXT)")
        // This composite index leads with year. It serves lookups that filter on year alone or on
        // year and month, but not on month alone.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_year_month` ON `transactions` (`year`, `month`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_category` ON `transactions` (`category`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_date` ON `transactions` (`date`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_userId` ON `transactions` (`userId`)")
        // categories and the five tables after it start with the same four columns as
        // transactions: id, userId, uuid and isSynced, with the same defaults.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL DEFAULT 'local_guest', `uuid` TEXT NOT NULL DEFAULT '', `isSynced` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL, `iconKey` TEXT NOT NULL, `colorHex` INTEGER NOT NULL, `isIncome` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_categories_userId` ON `categories` (`userId`)")
        // This is a unique index on a column whose default is ''. For example, if two categories
        // are inserted without their own uuid, both get '' and the second insert hits a UNIQUE
        // constraint conflict.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_uuid` ON `categories` (`uuid`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `places` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL DEFAULT 'local_guest', `uuid` TEXT NOT NULL DEFAULT '', `isSynced` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL, `isPinned` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_places_userId` ON `places` (`userId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_places_uuid` ON `places` (`uuid`)")
        // hashtags differs from places only in its defaults for isPinned (1) and orderIndex (0). A
        // hashtag inserted without these values starts pinned, at position 0.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `hashtags` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL DEFAULT 'local_guest', `uuid` TEXT NOT NULL DEFAULT '', `isSynced` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL, `isPinned` INTEGER NOT NULL DEFAULT 1, `orderIndex` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_hashtags_userId` ON `hashtags` (`userId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_hashtags_uuid` ON `hashtags` (`uuid`)")
        // Nothing here checks the range of dayOfMonth, and lastExecutedMonthYear has no default.
        // Any bound on the day, and the format of the month-year text, are left to whatever writes
        // the rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recurring_transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL DEFAULT 'local_guest', `uuid` TEXT NOT NULL DEFAULT '', `isSynced` INTEGER NOT NULL DEFAULT 0, `item` TEXT NOT NULL, `place` TEXT NOT NULL, `category` TEXT NOT NULL, `amount` REAL NOT NULL, `isIncome` INTEGER NOT NULL, `hashtag` TEXT NOT NULL, `dayOfMonth` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `lastExecutedMonthYear` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recurring_transactions_userId` ON `recurring_transactions` (`userId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_recurring_transactions_uuid` ON `recurring_transactions` (`uuid`)")
        // needsPct, wantsPct and savingsPct are three separate integers. Nothing in the table
        // requires them to add up to any total.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `budget_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL DEFAULT 'local_guest', `uuid` TEXT NOT NULL DEFAULT '', `isSynced` INTEGER NOT NULL DEFAULT 0, `needsPct` INTEGER NOT NULL, `wantsPct` INTEGER NOT NULL, `savingsPct` INTEGER NOT NULL)")
        // Only in this table is the userId index unique, so budget_settings holds at most one row
        // per userId. A second insert for the same user conflicts.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_budget_settings_userId` ON `budget_settings` (`userId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_budget_settings_uuid` ON `budget_settings` (`uuid`)")
        // A category is linked by its name as plain text, with no foreign key to categories.
        // Renaming or deleting a category leaves these rows unchanged.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `category_budget_mapping` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL DEFAULT 'local_guest', `uuid` TEXT NOT NULL DEFAULT '', `isSynced` INTEGER NOT NULL DEFAULT 0, `categoryName` TEXT NOT NULL, `bucket` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_category_budget_mapping_userId` ON `category_budget_mapping` (`userId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_category_budget_mapping_uuid` ON `category_budget_mapping` (`uuid`)")
        // Room's bookkeeping table keeps the identity hash in one row with a fixed id. INSERT OR
        // REPLACE overwrites that row on each run instead of adding another.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e3de7d67c2babe3511b25e6b9504c31f')")
      }

      // Drops the seven entity tables, each guarded by IF EXISTS so that a file missing some of
      // them does not fail. Their indexes go with them. room_master_table is not dropped;
      // createAllTables replaces its row when the schema is rebuilt.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `categories`")
        connection.execSQL("DROP TABLE IF EXISTS `places`")
        connection.execSQL("DROP TABLE IF EXISTS `hashtags`")
        connection.execSQL("DROP TABLE IF EXISTS `recurring_transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `budget_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `category_budget_mapping`")
      }

      // No extra work is done after the first creation and no seed rows are inserted, so a new
      // file starts with every table empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs each time the file is opened. It sets up the tracker returned by
      // createInvalidationTracker on this connection, so writes to the tables it lists can be
      // reported to observers.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Called before any migration runs. It removes FTS sync triggers from the connection before
      // the table changes are applied.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No extra work is done after a migration. The schema is checked afterward by
      // onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the seven tables one at a time, in the same order as createAllTables, and returns
      // at the first mismatch. The failure message therefore reports one table even when several
      // differ. For each table it builds the expected TableInfo, reads the actual one from the
      // file, and compares the two with equals, which covers columns, foreign keys and indices.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are: name, SQL type, not-null flag, position in the primary key,
        // default value text and origin. id is the only column with position 1; every other column
        // has 0, which means it is not part of the key.
        _columnsTransactions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Defaults are written as SQL literal text, as they appear in the CREATE statement. Text
        // defaults keep their quotes, such as 'local_guest' and '', while numeric defaults such as
        // 0 and 0.0 have none.
        _columnsTransactions.put("userId", TableInfo.Column("userId", "TEXT", true, 0, "'local_guest'", TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("place", TableInfo.Column("place", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("item", TableInfo.Column("item", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("hashtag", TableInfo.Column("hashtag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("note", TableInfo.Column("note", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("discountAmount", TableInfo.Column("discountAmount", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("isAdvance", TableInfo.Column("isAdvance", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("advanceStatus", TableInfo.Column("advanceStatus", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("linkedAdvanceUuid", TableInfo.Column("linkedAdvanceUuid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("month", TableInfo.Column("month", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("year", TableInfo.Column("year", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The not-null flag is false for these four columns, matching their declarations without
        // NOT NULL. If a migration adds them as NOT NULL, the comparison fails.
        _columnsTransactions.put("origAmount", TableInfo.Column("origAmount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("origCurrency", TableInfo.Column("origCurrency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("fxRate", TableInfo.Column("fxRate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("fxSource", TableInfo.Column("fxSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // This set is empty because no table declares a foreign key, so the table found in the
        // file must have none either.
        val _foreignKeysTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are: name, unique flag, column list and sort orders, with one order per
        // column. The (year, month) index therefore takes two ASC entries.
        _indicesTransactions.add(TableInfo.Index("index_transactions_year_month", false, listOf("year", "month"), listOf("ASC", "ASC")))
        _indicesTransactions.add(TableInfo.Index("index_transactions_category", false, listOf("category"), listOf("ASC")))
        _indicesTransactions.add(TableInfo.Index("index_transactions_date", false, listOf("date"), listOf("ASC")))
        _indicesTransactions.add(TableInfo.Index("index_transactions_userId", false, listOf("userId"), listOf("ASC")))
        val _infoTransactions: TableInfo = TableInfo("transactions", _columnsTransactions, _foreignKeysTransactions, _indicesTransactions)
        // read queries the live file through this connection for the table's columns, foreign keys
        // and indices. The comparison sees the file's real state, including any change a migration
        // made.
        val _existingTransactions: TableInfo = read(connection, "transactions")
        if (!_infoTransactions.equals(_existingTransactions)) {
          // The message names the table and its entity class, then prints the expected and found
          // descriptions one after the other. The false result makes Room refuse to open the file.
          return RoomOpenDelegate.ValidationResult(false, "transactions(com.example.data.model.TransactionEntity).\n"
                  + " Expected:\n" + _infoTransactions + "\n"
                  + " Found:\n" + _existingTransactions)
        }
        // The remaining six tables follow the same pattern: build the columns, an empty
        // foreign-key set and the indices, then compare and return on the first difference.
        val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCategories.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("userId", TableInfo.Column("userId", "TEXT", true, 0, "'local_guest'", TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("iconKey", TableInfo.Column("iconKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("colorHex", TableInfo.Column("colorHex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("isIncome", TableInfo.Column("isIncome", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCategories.add(TableInfo.Index("index_categories_userId", false, listOf("userId"), listOf("ASC")))
        // The unique flag is compared too. A file where index_categories_uuid exists but is not
        // unique fails validation.
        _indicesCategories.add(TableInfo.Index("index_categories_uuid", true, listOf("uuid"), listOf("ASC")))
        val _infoCategories: TableInfo = TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories)
        val _existingCategories: TableInfo = read(connection, "categories")
        if (!_infoCategories.equals(_existingCategories)) {
          return RoomOpenDelegate.ValidationResult(false, "categories(com.example.data.model.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories)
        }
        val _columnsPlaces: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPlaces.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("userId", TableInfo.Column("userId", "TEXT", true, 0, "'local_guest'", TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlaces: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaces: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPlaces.add(TableInfo.Index("index_places_userId", false, listOf("userId"), listOf("ASC")))
        _indicesPlaces.add(TableInfo.Index("index_places_uuid", true, listOf("uuid"), listOf("ASC")))
        val _infoPlaces: TableInfo = TableInfo("places", _columnsPlaces, _foreignKeysPlaces, _indicesPlaces)
        val _existingPlaces: TableInfo = read(connection, "places")
        if (!_infoPlaces.equals(_existingPlaces)) {
          return RoomOpenDelegate.ValidationResult(false, "places(com.example.data.model.PlaceEntity).\n"
                  + " Expected:\n" + _infoPlaces + "\n"
                  + " Found:\n" + _existingPlaces)
        }
        val _columnsHashtags: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHashtags.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHashtags.put("userId", TableInfo.Column("userId", "TEXT", true, 0, "'local_guest'", TableInfo.CREATED_FROM_ENTITY))
        _columnsHashtags.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsHashtags.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsHashtags.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The defaults 1 and 0 here match the hashtags CREATE statement. The places block has the
        // same two columns with null defaults, and that is the only difference between the two
        // blocks.
        _columnsHashtags.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        _columnsHashtags.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHashtags: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHashtags: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesHashtags.add(TableInfo.Index("index_hashtags_userId", false, listOf("userId"), listOf("ASC")))
        _indicesHashtags.add(TableInfo.Index("index_hashtags_uuid", true, listOf("uuid"), listOf("ASC")))
        val _infoHashtags: TableInfo = TableInfo("hashtags", _columnsHashtags, _foreignKeysHashtags, _indicesHashtags)
        val _existingHashtags: TableInfo = read(connection, "hashtags")
        if (!_infoHashtags.equals(_existingHashtags)) {
          return RoomOpenDelegate.ValidationResult(false, "hashtags(com.example.data.model.HashtagEntity).\n"
                  + " Expected:\n" + _infoHashtags + "\n"
                  + " Found:\n" + _existingHashtags)
        }
        // Apart from the shared four columns, no column in recurring_transactions has a default,
        // so every other expected default is null.
        val _columnsRecurringTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecurringTransactions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("userId", TableInfo.Column("userId", "TEXT", true, 0, "'local_guest'", TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("item", TableInfo.Column("item", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("place", TableInfo.Column("place", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("isIncome", TableInfo.Column("isIncome", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("hashtag", TableInfo.Column("hashtag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("dayOfMonth", TableInfo.Column("dayOfMonth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("isEnabled", TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("lastExecutedMonthYear", TableInfo.Column("lastExecutedMonthYear", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurringTransactions.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRecurringTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecurringTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRecurringTransactions.add(TableInfo.Index("index_recurring_transactions_userId", false, listOf("userId"), listOf("ASC")))
        _indicesRecurringTransactions.add(TableInfo.Index("index_recurring_transactions_uuid", true, listOf("uuid"), listOf("ASC")))
        val _infoRecurringTransactions: TableInfo = TableInfo("recurring_transactions", _columnsRecurringTransactions, _foreignKeysRecurringTransactions, _indicesRecurringTransactions)
        val _existingRecurringTransactions: TableInfo = read(connection, "recurring_transactions")
        if (!_infoRecurringTransactions.equals(_existingRecurringTransactions)) {
          return RoomOpenDelegate.ValidationResult(false, "recurring_transactions(com.example.data.model.RecurringTransactionEntity).\n"
                  + " Expected:\n" + _infoRecurringTransactions + "\n"
                  + " Found:\n" + _existingRecurringTransactions)
        }
        val _columnsBudgetSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBudgetSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetSettings.put("userId", TableInfo.Column("userId", "TEXT", true, 0, "'local_guest'", TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetSettings.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetSettings.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetSettings.put("needsPct", TableInfo.Column("needsPct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetSettings.put("wantsPct", TableInfo.Column("wantsPct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetSettings.put("savingsPct", TableInfo.Column("savingsPct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBudgetSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBudgetSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        // Both indices are unique here, the only table where the userId index is unique. The index
        // found in the file must agree, or validation fails.
        _indicesBudgetSettings.add(TableInfo.Index("index_budget_settings_userId", true, listOf("userId"), listOf("ASC")))
        _indicesBudgetSettings.add(TableInfo.Index("index_budget_settings_uuid", true, listOf("uuid"), listOf("ASC")))
        val _infoBudgetSettings: TableInfo = TableInfo("budget_settings", _columnsBudgetSettings, _foreignKeysBudgetSettings, _indicesBudgetSettings)
        val _existingBudgetSettings: TableInfo = read(connection, "budget_settings")
        if (!_infoBudgetSettings.equals(_existingBudgetSettings)) {
          return RoomOpenDelegate.ValidationResult(false, "budget_settings(com.example.data.model.BudgetSettingsEntity).\n"
                  + " Expected:\n" + _infoBudgetSettings + "\n"
                  + " Found:\n" + _existingBudgetSettings)
        }
        // This is the last table checked. Its expected columns are the shared four plus
        // categoryName and bucket.
        val _columnsCategoryBudgetMapping: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCategoryBudgetMapping.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategoryBudgetMapping.put("userId", TableInfo.Column("userId", "TEXT", true, 0, "'local_guest'", TableInfo.CREATED_FROM_ENTITY))
        _columnsCategoryBudgetMapping.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsCategoryBudgetMapping.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsCategoryBudgetMapping.put("categoryName", TableInfo.Column("categoryName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategoryBudgetMapping.put("bucket", TableInfo.Column("bucket", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCategoryBudgetMapping: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCategoryBudgetMapping: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCategoryBudgetMapping.add(TableInfo.Index("index_category_budget_mapping_userId", false, listOf("userId"), listOf("ASC")))
        _indicesCategoryBudgetMapping.add(TableInfo.Index("index_category_budget_mapping_uuid", true, listOf("uuid"), listOf("ASC")))
        val _infoCategoryBudgetMapping: TableInfo = TableInfo("category_budget_mapping", _columnsCategoryBudgetMapping, _foreignKeysCategoryBudgetMapping, _indicesCategoryBudgetMapping)
        val _existingCategoryBudgetMapping: TableInfo = read(connection, "category_budget_mapping")
        if (!_infoCategoryBudgetMapping.equals(_existingCategoryBudgetMapping)) {
          return RoomOpenDelegate.ValidationResult(false, "category_budget_mapping(com.example.data.model.CategoryBudgetMappingEntity).\n"
                  + " Expected:\n" + _infoCategoryBudgetMapping + "\n"
                  + " Found:\n" + _existingCategoryBudgetMapping)
        }
        // Reached only when all seven tables matched, so success is reported with no message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Registers the seven tables whose writes the tracker watches. The two maps are empty: no table
   * is mapped to a shadow table and no view is mapped to the tables it reads.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables = mutableMapOf<String, MutableSet<String>>()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "transactions", "categories", "places", "hashtags", "recurring_transactions", "budget_settings", "category_budget_mapping")
  }

  /**
   * Empties every table in the list, so a table left out of it would keep its rows. The false flag
   * tells performClear there are no foreign keys to handle, which matches the empty foreign-key
   * sets in onValidateSchema.
   */
  public override fun clearAllTables() {
    super.performClear(false, "transactions", "categories", "places", "hashtags", "recurring_transactions", "budget_settings", "category_budget_mapping")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports as required. Room
   * uses this map to match the required converters against those given to the database builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(TransactionDao::class, TransactionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CategoryDao::class, CategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlaceDao::class, PlaceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HashtagDao::class, HashtagDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecurringTransactionDao::class, RecurringTransactionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BudgetSettingsDao::class, BudgetSettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CategoryBudgetMappingDao::class, CategoryBudgetMappingDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec class is required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list whatever specs are passed in, so Room receives no automatic migrations
   * from this method.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Callers get DAOs through these overrides of AppDatabase. Each one reads its field's lazy
   * value, building the DAO on the first call only.
   */
  public override fun transactionDao(): TransactionDao = _transactionDao.value

  public override fun categoryDao(): CategoryDao = _categoryDao.value

  public override fun placeDao(): PlaceDao = _placeDao.value

  public override fun hashtagDao(): HashtagDao = _hashtagDao.value

  public override fun recurringTransactionDao(): RecurringTransactionDao = _recurringTransactionDao.value

  public override fun budgetSettingsDao(): BudgetSettingsDao = _budgetSettingsDao.value

  public override fun categoryBudgetMappingDao(): CategoryBudgetMappingDao = _categoryBudgetMappingDao.value
}
