/*
 * Reads and writes rows of the recurring_transactions table through a RoomDatabase to implement
 * RecurringTransactionDao. Two list queries return Flows that run again whenever Room sees the
 * table change. The other reads and writes are one-shot suspend calls made through
 * performSuspending: reads use a read-only connection with no transaction, and writes run inside a
 * transaction. Each SELECT * read maps a row the same way: it finds columns by name, turns 0 or
 * non-zero integers into Booleans, and passes fourteen values by position to the
 * RecurringTransactionEntity constructor. Inserts and updates go through the two adapter fields,
 * deletes, the sync flag and the count use inline SQL with bound parameters, and replaceForUser
 * runs the interface's own body in one transaction.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.RecurringTransactionEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * The suppressions cover the underscore-prefixed local and field names used throughout the class.
 * The class keeps no open connection: each method borrows one from __db through Room's helper
 * functions for the length of its block.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class RecurringTransactionDao_Impl(
  __db: RoomDatabase,
) : RecurringTransactionDao {
  /**
   * Every query and write goes through this database. createFlow also uses it to watch
   * recurring_transactions for changes, which is what makes the two Flow methods emit again after
   * writes.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insert, which writes one entity and returns its row id, and insertAll, which writes
   * a list and returns nothing. Both run it inside a write transaction.
   */
  private val __insertAdapterOfRecurringTransactionEntity: EntityInsertAdapter<RecurringTransactionEntity>

  /**
   * Used only by update. The adapter decides which row is matched and which columns are written.
   * This class supplies only the connection and the transaction.
   */
  private val __updateAdapterOfRecurringTransactionEntity: EntityDeleteOrUpdateAdapter<RecurringTransactionEntity>

  init {
    // The constructor parameter has the same name as the field, so the this. qualifier is what
    // stores it. Without it the line would assign the parameter to itself.
    this.__db = __db
    // The recurring-transaction adapters live in their own files and are shared here.
    this.__insertAdapterOfRecurringTransactionEntity = RecurringTransactionInsertAdapter()
    this.__updateAdapterOfRecurringTransactionEntity = RecurringTransactionUpdateAdapter()
  }

  /**
   * Emits the user's rows ordered by ascending id. It emits again after each change to
   * recurring_transactions, including changes to other users' rows. An unknown userId gives an
   * empty list, never null.
   */
  public override fun getRecurringByUser(userId: String): Flow<List<RecurringTransactionEntity>> {
    val _sql: String = "SELECT * FROM recurring_transactions WHERE userId = ? ORDER BY id ASC"
    // false runs the block outside a transaction. The table-name array ties re-emission to writes
    // such as insert, update, markSynced or the deletes below. A query on another table would need
    // its name added here to be observed.
    return createFlow(__db, false, arrayOf("recurring_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement even when binding, a column lookup or row
      // mapping throws, so a failed read does not leave the statement open.
      try {
        // SQLite bind positions start at 1, so userId fills the single ? in the WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // Columns are looked up by name once, before the loop, so the column order of SELECT *
        // does not need to match the constructor's order. A renamed or missing column throws here
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfDayOfMonth: Int = getColumnIndexOrThrow(_stmt, "dayOfMonth")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfLastExecutedMonthYear: Int = getColumnIndexOrThrow(_stmt, "lastExecutedMonthYear")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<RecurringTransactionEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one. With no matching rows
        // the loop body never runs and the empty list is emitted.
        while (_stmt.step()) {
          val _item: RecurringTransactionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          // Booleans are stored as integers and read back as Long: 0 becomes false, and 1 or any
          // other non-zero value, such as 2, becomes true. isIncome and isEnabled below follow the
          // same rule.
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpIsIncome: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp_1 != 0
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpDayOfMonth: Int
          // The integer column is read as Long and narrowed to Int, as is orderIndex below.
          _tmpDayOfMonth = _stmt.getLong(_columnIndexOfDayOfMonth).toInt()
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpLastExecutedMonthYear: String
          _tmpLastExecutedMonthYear = _stmt.getText(_columnIndexOfLastExecutedMonthYear)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          // The arguments are positional, so their order must follow the constructor's parameter
          // order. Swapping two neighbouring String columns, such as item and place, would still
          // compile but would put each value in the wrong property.
          _item = RecurringTransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpItem,_tmpPlace,_tmpCategory,_tmpAmount,_tmpIsIncome,_tmpHashtag,_tmpDayOfMonth,_tmpIsEnabled,_tmpLastExecutedMonthYear,_tmpOrderIndex)
          _result.add(_item)
        }
        // The block's last expression is the list handed to the Flow for this emission.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Does the same row mapping as getRecurringByUser but across all users, with nothing to bind. It
   * is ordered by ascending id and also re-emits after any write to the table.
   */
  public override fun getAllRecurring(): Flow<List<RecurringTransactionEntity>> {
    val _sql: String = "SELECT * FROM recurring_transactions ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("recurring_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfDayOfMonth: Int = getColumnIndexOrThrow(_stmt, "dayOfMonth")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfLastExecutedMonthYear: Int = getColumnIndexOrThrow(_stmt, "lastExecutedMonthYear")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<RecurringTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecurringTransactionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpIsIncome: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp_1 != 0
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpDayOfMonth: Int
          _tmpDayOfMonth = _stmt.getLong(_columnIndexOfDayOfMonth).toInt()
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpLastExecutedMonthYear: String
          _tmpLastExecutedMonthYear = _stmt.getText(_columnIndexOfLastExecutedMonthYear)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _item = RecurringTransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpItem,_tmpPlace,_tmpCategory,_tmpAmount,_tmpIsIncome,_tmpHashtag,_tmpDayOfMonth,_tmpIsEnabled,_tmpLastExecutedMonthYear,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads at most one row, because step() is called only once. If several rows shared the id, only
   * the first SQLite returned would be mapped. No match returns null.
   */
  public override suspend fun getById(id: Long): RecurringTransactionEntity? {
    val _sql: String = "SELECT * FROM recurring_transactions WHERE id = ?"
    // true, false requests a read-only connection without a transaction. The result is read once
    // and not observed, so later changes are not reflected.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfDayOfMonth: Int = getColumnIndexOrThrow(_stmt, "dayOfMonth")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfLastExecutedMonthYear: Int = getColumnIndexOrThrow(_stmt, "lastExecutedMonthYear")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: RecurringTransactionEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpIsIncome: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp_1 != 0
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpDayOfMonth: Int
          _tmpDayOfMonth = _stmt.getLong(_columnIndexOfDayOfMonth).toInt()
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpLastExecutedMonthYear: String
          _tmpLastExecutedMonthYear = _stmt.getText(_columnIndexOfLastExecutedMonthYear)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _result = RecurringTransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpItem,_tmpPlace,_tmpCategory,_tmpAmount,_tmpIsIncome,_tmpHashtag,_tmpDayOfMonth,_tmpIsEnabled,_tmpLastExecutedMonthYear,_tmpOrderIndex)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both the id and the owner must match. For example, a row with id 7 that belongs to user "b",
   * looked up as (7, "a"), returns null instead of the row. LIMIT 1 keeps the result to a single
   * row.
   */
  public override suspend fun getByIdForUser(id: Long, userId: String): RecurringTransactionEntity? {
    val _sql: String = "SELECT * FROM recurring_transactions WHERE id = ? AND userId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Parameters are bound in the order their ? marks appear in the SQL: id first, then
        // userId.
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfDayOfMonth: Int = getColumnIndexOrThrow(_stmt, "dayOfMonth")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfLastExecutedMonthYear: Int = getColumnIndexOrThrow(_stmt, "lastExecutedMonthYear")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: RecurringTransactionEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpIsIncome: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp_1 != 0
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpDayOfMonth: Int
          _tmpDayOfMonth = _stmt.getLong(_columnIndexOfDayOfMonth).toInt()
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpLastExecutedMonthYear: String
          _tmpLastExecutedMonthYear = _stmt.getText(_columnIndexOfLastExecutedMonthYear)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _result = RecurringTransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpItem,_tmpPlace,_tmpCategory,_tmpAmount,_tmpIsIncome,_tmpHashtag,_tmpDayOfMonth,_tmpIsEnabled,_tmpLastExecutedMonthYear,_tmpOrderIndex)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * false, true requests a writable connection inside a transaction. The Long returned is whatever
   * insertAndReturnId reports for the new row, and conflict handling is left to the adapter.
   */
  public override suspend fun insert(item: RecurringTransactionEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfRecurringTransactionEntity.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * All items are written in one transaction. If one insert throws, the rows already written from
   * the same list are rolled back with it.
   */
  public override suspend fun insertAll(items: List<RecurringTransactionEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfRecurringTransactionEntity.insert(_connection, items)
    }
  }

  /**
   * Runs the update adapter against a single entity inside a write transaction. Any write here
   * also triggers the Flow queries to run again.
   */
  public override suspend fun update(item: RecurringTransactionEntity) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfRecurringTransactionEntity.handle(_connection, item)
    }
  }

  /**
   * Deletes only when both the id and the owner match. A call with another user's id removes
   * nothing and raises no error, and the number of deleted rows is not returned.
   */
  public override suspend fun deleteByIdForUser(id: Long, userId: String) {
    val _sql: String = "DELETE FROM recurring_transactions WHERE id = ? AND userId = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        // A single step() runs the DELETE. Its Boolean result is ignored because a write produces
        // no result rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike deleteByIdForUser there is no owner check: this removes the row with this id whatever
   * its userId.
   */
  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM recurring_transactions WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the user's rows whose isEnabled column equals 1. The SQL has no ORDER BY, so the list
   * order is whatever SQLite produces, and callers should not depend on it.
   */
  public override suspend fun getEnabledRecurring(userId: String): List<RecurringTransactionEntity> {
    val _sql: String = "SELECT * FROM recurring_transactions WHERE userId = ? AND isEnabled = 1"
    // A one-shot list rather than a Flow: rows enabled or disabled after this call are not
    // reflected in the returned value.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfDayOfMonth: Int = getColumnIndexOrThrow(_stmt, "dayOfMonth")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfLastExecutedMonthYear: Int = getColumnIndexOrThrow(_stmt, "lastExecutedMonthYear")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<RecurringTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecurringTransactionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpIsIncome: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp_1 != 0
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpDayOfMonth: Int
          _tmpDayOfMonth = _stmt.getLong(_columnIndexOfDayOfMonth).toInt()
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpLastExecutedMonthYear: String
          _tmpLastExecutedMonthYear = _stmt.getText(_columnIndexOfLastExecutedMonthYear)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _item = RecurringTransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpItem,_tmpPlace,_tmpCategory,_tmpAmount,_tmpIsIncome,_tmpHashtag,_tmpDayOfMonth,_tmpIsEnabled,_tmpLastExecutedMonthYear,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the user's rows still flagged isSynced = 0. After markSynced sets a row to 1 it no
   * longer appears here. Like getEnabledRecurring this query has no ORDER BY.
   */
  public override suspend fun getUnsyncedByUser(userId: String): List<RecurringTransactionEntity> {
    val _sql: String = "SELECT * FROM recurring_transactions WHERE userId = ? AND isSynced = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfDayOfMonth: Int = getColumnIndexOrThrow(_stmt, "dayOfMonth")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfLastExecutedMonthYear: Int = getColumnIndexOrThrow(_stmt, "lastExecutedMonthYear")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<RecurringTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecurringTransactionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpIsIncome: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp_1 != 0
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpDayOfMonth: Int
          _tmpDayOfMonth = _stmt.getLong(_columnIndexOfDayOfMonth).toInt()
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpLastExecutedMonthYear: String
          _tmpLastExecutedMonthYear = _stmt.getText(_columnIndexOfLastExecutedMonthYear)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _item = RecurringTransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpItem,_tmpPlace,_tmpCategory,_tmpAmount,_tmpIsIncome,_tmpHashtag,_tmpDayOfMonth,_tmpIsEnabled,_tmpLastExecutedMonthYear,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only isSynced and leaves every other column as it was. If the id and userId pair
   * matches no row, nothing changes and no error is raised. The write also makes active Flows run
   * their queries again.
   */
  public override suspend fun markSynced(id: Long, userId: String) {
    val _sql: String = "UPDATE recurring_transactions SET isSynced = 1 WHERE id = ? AND userId = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row owned by this user and leaves other users' rows in place. An open
   * getRecurringByUser Flow for the same user then emits an empty list.
   */
  public override suspend fun deleteByUser(userId: String) {
    val _sql: String = "DELETE FROM recurring_transactions WHERE userId = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Has no WHERE clause, so rows of every user are removed, and getAllRecurring observers then
   * receive an empty list.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM recurring_transactions"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the interface's delete-then-insert inside one transaction: a failure in insertAll
   * rolls the delete back, and observers see the old rows or the new ones, never neither.
   */
  public override suspend fun replaceForUser(userId: String, items: List<RecurringTransactionEntity>) {
    performInTransactionSuspending(__db) {
      // The super qualifier calls the interface's default body. An unqualified call to
      // replaceForUser would call this override again and recurse without end.
      super@RecurringTransactionDao_Impl.replaceForUser(userId, items)
    }
  }

  /**
   * COUNT(*) always yields exactly one row, so the else branch returning 0 is only a fallback.
   * With three rows stored for the user, getLong(0) reads 3 and that value is returned.
   */
  public override suspend fun getCountByUser(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM recurring_transactions WHERE userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Index 0 is used directly because the result has a single unnamed column, so no name
          // lookup is needed.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because the mapping above reads only integer, real and text columns
     * directly, so no converter classes are involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
