/*
 * Stores TransactionEntity objects as rows of the transactions table and rebuilds them from rows,
 * implementing TransactionDao on a RoomDatabase. Writes use one of three adapters built in init
 * (insert, delete by id, full-row update) or a prepared UPDATE or DELETE statement. Each write
 * runs through performSuspending on a writable connection inside a transaction. Reads prepare a
 * SELECT, bind arguments by 1-based position, resolve column indexes by name, step through the
 * rows and rebuild each entity field by field, closing the statement in finally. Methods that
 * return Flow re-run their query through createFlow when the transactions table changes; suspend
 * reads run once on a read-only connection.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.TransactionEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements TransactionDao for one RoomDatabase, which is given to the constructor and kept for
 * the object's lifetime. No connection is held between calls. Each public method borrows a
 * connection through performSuspending or createFlow, prepares its own statement and closes it
 * before returning. Instances therefore share only the database handle and the three adapter
 * objects, and neither holds per-call state. The adapters' SQL and bind code must list the columns
 * in the same order as the table definition that the read methods expect by name. Adding a column
 * means changing all three places.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class TransactionDao_Impl(
  __db: RoomDatabase,
) : TransactionDao {
  /**
   * The shared database handle. Every method passes it to Room's helpers, which pick a connection,
   * choose read-only or writable mode and open a transaction when asked. No method here touches a
   * connection outside those helper blocks.
   */
  private val __db: RoomDatabase

  /**
   * Used by both insert and insertAll. Its SQL names 22 columns in a fixed order, and its bind
   * method fills placeholders 1 to 22 in that same order. The two lists must change together.
   */
  private val __insertAdapterOfTransactionEntity: EntityInsertAdapter<TransactionEntity>

  /**
   * Deletes by primary key alone. Only entity.id reaches the statement, so the other fields of the
   * entity passed to delete have no effect on which row goes.
   */
  private val __deleteAdapterOfTransactionEntity: EntityDeleteOrUpdateAdapter<TransactionEntity>

  /**
   * Rewrites every column of the row whose id equals the entity's id. Unlike the single-column
   * UPDATE methods further down, every field is taken from the entity, so stale values in the
   * passed entity overwrite newer ones in the table.
   */
  private val __updateAdapterOfTransactionEntity: EntityDeleteOrUpdateAdapter<TransactionEntity>
  /**
   * The fields are assigned here instead of at their declarations. Building the adapters only
   * creates objects; no statement is prepared and the database is not opened until a write method
   * runs.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfTransactionEntity = object : EntityInsertAdapter<TransactionEntity>() {
      // With INSERT OR ABORT, a constraint conflict stops the statement, undoes its changes and
      // raises an exception instead of replacing the existing row. nullif(?, 0) turns an id of 0
      // into NULL, so an entity built with id 0 is inserted without an explicit key and the
      // database supplies one. An entity with id 42 keeps 42 and fails with a conflict if 42 is
      // already taken.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `transactions` (`id`,`userId`,`uuid`,`isSynced`,`date`,`place`,`category`,`item`,`amount`,`hashtag`,`note`,`discountAmount`,`isAdvance`,`advanceStatus`,`linkedAdvanceUuid`,`month`,`year`,`timestamp`,`origAmount`,`origCurrency`,`fxRate`,`fxSource`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder numbers follow the column list of the INSERT above: 1 is id, 2 is userId, and
      // so on up to 22, fxSource. A reordering that keeps types compatible, such as swapping place
      // and category, still compiles and runs, but it stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: TransactionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        // Booleans are stored as integers: true becomes 1 and false becomes 0.
        // getUnsyncedTransactions and markSynced compare isSynced against exactly these two
        // values.
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.date)
        statement.bindText(6, entity.place)
        statement.bindText(7, entity.category)
        statement.bindText(8, entity.item)
        // amount and discountAmount are stored as binary doubles, so values like 0.1 are kept to
        // double precision rather than exactly. Sums computed from these rows carry the same
        // rounding.
        statement.bindDouble(9, entity.amount)
        statement.bindText(10, entity.hashtag)
        statement.bindText(11, entity.note)
        statement.bindDouble(12, entity.discountAmount)
        val _tmp_1: Int = if (entity.isAdvance) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        statement.bindText(14, entity.advanceStatus)
        statement.bindText(15, entity.linkedAdvanceUuid)
        // month and year are Ints widened to Long for binding. The read methods narrow them back
        // with toInt, so values inside Int range round-trip unchanged.
        statement.bindLong(16, entity.month.toLong())
        statement.bindLong(17, entity.year.toLong())
        statement.bindLong(18, entity.timestamp)
        // The four currency-conversion fields are the only nullable ones. A null is written as SQL
        // NULL rather than 0 or text, and the readers check isNull before reading the value, so a
        // missing origAmount stays null and is not read back as 0.0.
        val _tmpOrigAmount: Double? = entity.origAmount
        if (_tmpOrigAmount == null) {
          statement.bindNull(19)
        } else {
          statement.bindDouble(19, _tmpOrigAmount)
        }
        val _tmpOrigCurrency: String? = entity.origCurrency
        if (_tmpOrigCurrency == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpOrigCurrency)
        }
        val _tmpFxRate: Double? = entity.fxRate
        if (_tmpFxRate == null) {
          statement.bindNull(21)
        } else {
          statement.bindDouble(21, _tmpFxRate)
        }
        val _tmpFxSource: String? = entity.fxSource
        if (_tmpFxSource == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpFxSource)
        }
      }
    }
    // Deletes exactly the row whose id equals entity.id. If no row has that id, nothing is deleted
    // and no exception is raised. The entity does not need to match the stored row in any other
    // field.
    this.__deleteAdapterOfTransactionEntity = object : EntityDeleteOrUpdateAdapter<TransactionEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `transactions` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TransactionEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfTransactionEntity = object : EntityDeleteOrUpdateAdapter<TransactionEntity>() {
      // Both SET id = ? and WHERE id = ? receive entity.id, at positions 1 and 23. For an entity
      // with id 7 the statement becomes SET id = 7, … WHERE id = 7, so the key never changes. An
      // id not present in the table updates zero rows silently. OR ABORT makes a constraint
      // violation throw and undo this statement's changes.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `transactions` SET `id` = ?,`userId` = ?,`uuid` = ?,`isSynced` = ?,`date` = ?,`place` = ?,`category` = ?,`item` = ?,`amount` = ?,`hashtag` = ?,`note` = ?,`discountAmount` = ?,`isAdvance` = ?,`advanceStatus` = ?,`linkedAdvanceUuid` = ?,`month` = ?,`year` = ?,`timestamp` = ?,`origAmount` = ?,`origCurrency` = ?,`fxRate` = ?,`fxSource` = ? WHERE `id` = ?"

      // Positions 1 to 22 repeat the insert adapter's bind order exactly. A new column has to be
      // added to both bind methods and to both SQL strings, or the update writes values into the
      // wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: TransactionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.date)
        statement.bindText(6, entity.place)
        statement.bindText(7, entity.category)
        statement.bindText(8, entity.item)
        statement.bindDouble(9, entity.amount)
        statement.bindText(10, entity.hashtag)
        statement.bindText(11, entity.note)
        statement.bindDouble(12, entity.discountAmount)
        val _tmp_1: Int = if (entity.isAdvance) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        statement.bindText(14, entity.advanceStatus)
        statement.bindText(15, entity.linkedAdvanceUuid)
        statement.bindLong(16, entity.month.toLong())
        statement.bindLong(17, entity.year.toLong())
        statement.bindLong(18, entity.timestamp)
        val _tmpOrigAmount: Double? = entity.origAmount
        if (_tmpOrigAmount == null) {
          statement.bindNull(19)
        } else {
          statement.bindDouble(19, _tmpOrigAmount)
        }
        val _tmpOrigCurrency: String? = entity.origCurrency
        if (_tmpOrigCurrency == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpOrigCurrency)
        }
        val _tmpFxRate: Double? = entity.fxRate
        if (_tmpFxRate == null) {
          statement.bindNull(21)
        } else {
          statement.bindDouble(21, _tmpFxRate)
        }
        val _tmpFxSource: String? = entity.fxSource
        if (_tmpFxSource == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpFxSource)
        }
        // Position 23 is the WHERE-clause key. It uses the same entity.id as position 1, which is
        // why an update can never move a row to a different id.
        statement.bindLong(23, entity.id)
      }
    }
  }

  /**
   * Runs the insert adapter on a writable connection inside a transaction and returns the row id
   * that insertAndReturnId reports for the new row. When the entity's id is 0, this is the key the
   * database chose, and the caller needs it to address the row later. A conflict throws, and no id
   * is returned.
   */
  public override suspend fun insert(transaction: TransactionEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfTransactionEntity.insertAndReturnId(_connection, transaction)
    _result
  }

  /**
   * All entities go through the same adapter within one transaction. An exception on any element
   * leaves the transaction block without completing it, so the rows inserted earlier in the same
   * call are not committed either. An empty list runs no INSERT.
   */
  public override suspend fun insertAll(transactions: List<TransactionEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfTransactionEntity.insert(_connection, transactions)
    }
  }

  /**
   * Deletes by entity.id through the delete adapter inside a write transaction. handle reports how
   * many rows it removed, but that count is discarded here, so callers cannot tell a deleted row
   * from a missing one.
   */
  public override suspend fun delete(transaction: TransactionEntity) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfTransactionEntity.handle(_connection, transaction)
    }
  }

  /**
   * Full-row overwrite keyed by entity.id. Zero matching rows is not an error, and the
   * affected-row count from handle is dropped, so an update of an unsaved entity passes silently.
   */
  public override suspend fun update(transaction: TransactionEntity) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfTransactionEntity.handle(_connection, transaction)
    }
  }

  /**
   * Updates each entity in the list inside a single write transaction through handleMultiple. A
   * constraint failure on any element aborts the call, and the transaction is not committed.
   * Entities whose ids match no row are skipped without notice.
   */
  public override suspend fun updateAll(transactions: List<TransactionEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfTransactionEntity.handleMultiple(_connection, transactions)
    }
  }

  /**
   * Observes every row in the table, for all users. The query is re-run and a fresh list is
   * emitted each time the transactions table is reported changed, including after the DAO's own
   * writes.
   */
  public override fun getAllTransactions(): Flow<List<TransactionEntity>> {
    // Rows sort newest date first. Ties on date fall back to larger timestamp, then larger id. For
    // example, two rows with the same date and timestamps 100 and 200 come out as 200 then 100,
    // and if both also share a timestamp, the one with the higher id comes first. date is text, so
    // it is compared as text.
    val _sql: String = "SELECT * FROM transactions ORDER BY date DESC, timestamp DESC, id DESC"
    // The false argument means the query runs without wrapping it in a transaction. The array
    // lists the table to watch: any committed change to transactions, from this DAO or elsewhere,
    // makes the block run again. Invalidation is table-wide, so a write to an unrelated row still
    // triggers a new emission.
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name once per run, before stepping, so the physical
        // column order of the table does not matter. A column missing from the SELECT * result
        // throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfIsAdvance: Int = getColumnIndexOrThrow(_stmt, "isAdvance")
        val _columnIndexOfAdvanceStatus: Int = getColumnIndexOrThrow(_stmt, "advanceStatus")
        val _columnIndexOfLinkedAdvanceUuid: Int = getColumnIndexOrThrow(_stmt, "linkedAdvanceUuid")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOrigAmount: Int = getColumnIndexOrThrow(_stmt, "origAmount")
        val _columnIndexOfOrigCurrency: Int = getColumnIndexOrThrow(_stmt, "origCurrency")
        val _columnIndexOfFxRate: Int = getColumnIndexOrThrow(_stmt, "fxRate")
        val _columnIndexOfFxSource: Int = getColumnIndexOrThrow(_stmt, "fxSource")
        // The list starts empty. A table with no rows therefore emits an empty list, never null.
        val _result: MutableList<TransactionEntity> = mutableListOf()
        // step() moves to the next result row and returns false once the rows run out. Each pass
        // builds exactly one entity from the current row.
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          // Any non-zero stored value counts as true. A row holding 1 reads as true, 0 as false,
          // and a stray 2 would also read as true, even though the insert and update adapters only
          // ever write 0 or 1.
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpIsAdvance: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAdvance).toInt()
          _tmpIsAdvance = _tmp_1 != 0
          val _tmpAdvanceStatus: String
          _tmpAdvanceStatus = _stmt.getText(_columnIndexOfAdvanceStatus)
          val _tmpLinkedAdvanceUuid: String
          _tmpLinkedAdvanceUuid = _stmt.getText(_columnIndexOfLinkedAdvanceUuid)
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // isNull is checked before getDouble because reading a NULL column as a double yields
          // 0.0. Without the check, a transaction with no original amount would look like one
          // whose original amount was zero.
          val _tmpOrigAmount: Double?
          if (_stmt.isNull(_columnIndexOfOrigAmount)) {
            _tmpOrigAmount = null
          } else {
            _tmpOrigAmount = _stmt.getDouble(_columnIndexOfOrigAmount)
          }
          // Same null test for the text column: a NULL stays null instead of being read as text.
          val _tmpOrigCurrency: String?
          if (_stmt.isNull(_columnIndexOfOrigCurrency)) {
            _tmpOrigCurrency = null
          } else {
            _tmpOrigCurrency = _stmt.getText(_columnIndexOfOrigCurrency)
          }
          val _tmpFxRate: Double?
          if (_stmt.isNull(_columnIndexOfFxRate)) {
            _tmpFxRate = null
          } else {
            _tmpFxRate = _stmt.getDouble(_columnIndexOfFxRate)
          }
          val _tmpFxSource: String?
          if (_stmt.isNull(_columnIndexOfFxSource)) {
            _tmpFxSource = null
          } else {
            _tmpFxSource = _stmt.getText(_columnIndexOfFxSource)
          }
          // Arguments are positional and must follow TransactionEntity's constructor parameter
          // order. Swapping two values of the same type, such as hashtag and note, would compile
          // and silently exchange those fields on every row read.
          _item = TransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpDate,_tmpPlace,_tmpCategory,_tmpItem,_tmpAmount,_tmpHashtag,_tmpNote,_tmpDiscountAmount,_tmpIsAdvance,_tmpAdvanceStatus,_tmpLinkedAdvanceUuid,_tmpMonth,_tmpYear,_tmpTimestamp,_tmpOrigAmount,_tmpOrigCurrency,_tmpFxRate,_tmpFxSource)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a row
        // conversion throws. The list built so far is discarded in that case.
        _stmt.close()
      }
    }
  }

  /**
   * Same rows and ordering as getAllTransactions, narrowed to one userId. Because invalidation
   * tracks the whole table, a change to another user's rows still re-runs this query and emits an
   * equal list.
   */
  public override fun getTransactionsByUser(userId: String): Flow<List<TransactionEntity>> {
    val _sql: String =
        "SELECT * FROM transactions WHERE userId = ? ORDER BY date DESC, timestamp DESC, id DESC"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The user id is bound as text at position 1, so it is never spliced into the SQL string.
        // Matching uses = and compares the stored value exactly against userId.
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfIsAdvance: Int = getColumnIndexOrThrow(_stmt, "isAdvance")
        val _columnIndexOfAdvanceStatus: Int = getColumnIndexOrThrow(_stmt, "advanceStatus")
        val _columnIndexOfLinkedAdvanceUuid: Int = getColumnIndexOrThrow(_stmt, "linkedAdvanceUuid")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOrigAmount: Int = getColumnIndexOrThrow(_stmt, "origAmount")
        val _columnIndexOfOrigCurrency: Int = getColumnIndexOrThrow(_stmt, "origCurrency")
        val _columnIndexOfFxRate: Int = getColumnIndexOrThrow(_stmt, "fxRate")
        val _columnIndexOfFxSource: Int = getColumnIndexOrThrow(_stmt, "fxSource")
        // Rebuilt on every emission, so each emitted list is a new object. Holding an earlier list
        // does not see later changes.
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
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
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpIsAdvance: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAdvance).toInt()
          _tmpIsAdvance = _tmp_1 != 0
          val _tmpAdvanceStatus: String
          _tmpAdvanceStatus = _stmt.getText(_columnIndexOfAdvanceStatus)
          val _tmpLinkedAdvanceUuid: String
          _tmpLinkedAdvanceUuid = _stmt.getText(_columnIndexOfLinkedAdvanceUuid)
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // origCurrency can be null while origAmount is present, or the other way round. Each of
          // the four fields is tested on its own, and none is inferred from another.
          val _tmpOrigAmount: Double?
          if (_stmt.isNull(_columnIndexOfOrigAmount)) {
            _tmpOrigAmount = null
          } else {
            _tmpOrigAmount = _stmt.getDouble(_columnIndexOfOrigAmount)
          }
          val _tmpOrigCurrency: String?
          if (_stmt.isNull(_columnIndexOfOrigCurrency)) {
            _tmpOrigCurrency = null
          } else {
            _tmpOrigCurrency = _stmt.getText(_columnIndexOfOrigCurrency)
          }
          val _tmpFxRate: Double?
          if (_stmt.isNull(_columnIndexOfFxRate)) {
            _tmpFxRate = null
          } else {
            _tmpFxRate = _stmt.getDouble(_columnIndexOfFxRate)
          }
          val _tmpFxSource: String?
          if (_stmt.isNull(_columnIndexOfFxSource)) {
            _tmpFxSource = null
          } else {
            _tmpFxSource = _stmt.getText(_columnIndexOfFxSource)
          }
          _item = TransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpDate,_tmpPlace,_tmpCategory,_tmpItem,_tmpAmount,_tmpHashtag,_tmpNote,_tmpDiscountAmount,_tmpIsAdvance,_tmpAdvanceStatus,_tmpLinkedAdvanceUuid,_tmpMonth,_tmpYear,_tmpTimestamp,_tmpOrigAmount,_tmpOrigCurrency,_tmpFxRate,_tmpFxSource)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of a user's rows with no ORDER BY, so the order is whatever SQLite returns and
   * may differ between calls. Callers that need date order must sort the list themselves or use
   * getTransactionsByUser.
   */
  public override suspend fun getTransactionsListByUser(userId: String): List<TransactionEntity> {
    val _sql: String = "SELECT * FROM transactions WHERE userId = ?"
    // The first flag requests a read-only connection, and the second skips the transaction. The
    // query runs once, and the list reflects the table at that moment; it is not updated
    // afterwards.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder for userId is bound before any column lookup. Binding after
        // stepping had begun would not apply to the rows already read.
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfIsAdvance: Int = getColumnIndexOrThrow(_stmt, "isAdvance")
        val _columnIndexOfAdvanceStatus: Int = getColumnIndexOrThrow(_stmt, "advanceStatus")
        val _columnIndexOfLinkedAdvanceUuid: Int = getColumnIndexOrThrow(_stmt, "linkedAdvanceUuid")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOrigAmount: Int = getColumnIndexOrThrow(_stmt, "origAmount")
        val _columnIndexOfOrigCurrency: Int = getColumnIndexOrThrow(_stmt, "origCurrency")
        val _columnIndexOfFxRate: Int = getColumnIndexOrThrow(_stmt, "fxRate")
        val _columnIndexOfFxSource: Int = getColumnIndexOrThrow(_stmt, "fxSource")
        // A user with no rows gets an empty list rather than null.
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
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
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpIsAdvance: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAdvance).toInt()
          _tmpIsAdvance = _tmp_1 != 0
          val _tmpAdvanceStatus: String
          _tmpAdvanceStatus = _stmt.getText(_columnIndexOfAdvanceStatus)
          val _tmpLinkedAdvanceUuid: String
          _tmpLinkedAdvanceUuid = _stmt.getText(_columnIndexOfLinkedAdvanceUuid)
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpOrigAmount: Double?
          if (_stmt.isNull(_columnIndexOfOrigAmount)) {
            _tmpOrigAmount = null
          } else {
            _tmpOrigAmount = _stmt.getDouble(_columnIndexOfOrigAmount)
          }
          val _tmpOrigCurrency: String?
          if (_stmt.isNull(_columnIndexOfOrigCurrency)) {
            _tmpOrigCurrency = null
          } else {
            _tmpOrigCurrency = _stmt.getText(_columnIndexOfOrigCurrency)
          }
          val _tmpFxRate: Double?
          if (_stmt.isNull(_columnIndexOfFxRate)) {
            _tmpFxRate = null
          } else {
            _tmpFxRate = _stmt.getDouble(_columnIndexOfFxRate)
          }
          val _tmpFxSource: String?
          if (_stmt.isNull(_columnIndexOfFxSource)) {
            _tmpFxSource = null
          } else {
            _tmpFxSource = _stmt.getText(_columnIndexOfFxSource)
          }
          // Each row produces one independent entity. Changing one does not touch the database
          // until it is passed back to update or updateAll.
          _item = TransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpDate,_tmpPlace,_tmpCategory,_tmpItem,_tmpAmount,_tmpHashtag,_tmpNote,_tmpDiscountAmount,_tmpIsAdvance,_tmpAdvanceStatus,_tmpLinkedAdvanceUuid,_tmpMonth,_tmpYear,_tmpTimestamp,_tmpOrigAmount,_tmpOrigCurrency,_tmpFxRate,_tmpFxSource)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts all rows owned by userId, whatever their other fields hold. It runs once on a read-only
   * connection with no transaction.
   */
  public override suspend fun getCountByUser(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM transactions WHERE userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _result: Int
        // COUNT(*) without GROUP BY always produces exactly one row, even for an unknown user,
        // where it yields 0. The else branch returns 0 in the same way if no row came back.
        if (_stmt.step()) {
          val _tmp: Int
          // The result has a single column, so index 0 is read directly with no name lookup. A
          // user with five rows returns 5. The Long is narrowed to Int.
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

  /**
   * Counts the user's rows whose linkedAdvanceUuid equals the fixed literal in the SQL. The
   * comparison uses =, so only exact matches count, and a NULL in that column would not match. For
   * the same user at the same moment, the result can never exceed getCountByUser.
   */
  public override suspend fun getVisibleCountByUser(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM transactions WHERE userId = ? AND linkedAdvanceUuid = ''"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only userId is bound. The linkedAdvanceUuid value is part of the SQL text itself.
        _stmt.bindText(_argIndex, userId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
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

  /**
   * Filters on the numeric year and month columns only, not on userId, so rows of every user in
   * that month are emitted. Ordering matches the other observed lists.
   */
  public override fun getTransactionsByMonth(year: Int, month: Int): Flow<List<TransactionEntity>> {
    val _sql: String =
        "SELECT * FROM transactions WHERE year = ? AND month = ? ORDER BY date DESC, timestamp DESC, id DESC"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // year goes to position 1 and month to position 2, matching their order in the WHERE
        // clause. Swapping the two bind calls would still run, but it would look up the wrong
        // month and year.
        _stmt.bindLong(_argIndex, year.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, month.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfIsAdvance: Int = getColumnIndexOrThrow(_stmt, "isAdvance")
        val _columnIndexOfAdvanceStatus: Int = getColumnIndexOrThrow(_stmt, "advanceStatus")
        val _columnIndexOfLinkedAdvanceUuid: Int = getColumnIndexOrThrow(_stmt, "linkedAdvanceUuid")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOrigAmount: Int = getColumnIndexOrThrow(_stmt, "origAmount")
        val _columnIndexOfOrigCurrency: Int = getColumnIndexOrThrow(_stmt, "origCurrency")
        val _columnIndexOfFxRate: Int = getColumnIndexOrThrow(_stmt, "fxRate")
        val _columnIndexOfFxSource: Int = getColumnIndexOrThrow(_stmt, "fxSource")
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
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
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpIsAdvance: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAdvance).toInt()
          _tmpIsAdvance = _tmp_1 != 0
          val _tmpAdvanceStatus: String
          _tmpAdvanceStatus = _stmt.getText(_columnIndexOfAdvanceStatus)
          val _tmpLinkedAdvanceUuid: String
          _tmpLinkedAdvanceUuid = _stmt.getText(_columnIndexOfLinkedAdvanceUuid)
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpOrigAmount: Double?
          if (_stmt.isNull(_columnIndexOfOrigAmount)) {
            _tmpOrigAmount = null
          } else {
            _tmpOrigAmount = _stmt.getDouble(_columnIndexOfOrigAmount)
          }
          val _tmpOrigCurrency: String?
          if (_stmt.isNull(_columnIndexOfOrigCurrency)) {
            _tmpOrigCurrency = null
          } else {
            _tmpOrigCurrency = _stmt.getText(_columnIndexOfOrigCurrency)
          }
          val _tmpFxRate: Double?
          if (_stmt.isNull(_columnIndexOfFxRate)) {
            _tmpFxRate = null
          } else {
            _tmpFxRate = _stmt.getDouble(_columnIndexOfFxRate)
          }
          val _tmpFxSource: String?
          if (_stmt.isNull(_columnIndexOfFxSource)) {
            _tmpFxSource = null
          } else {
            _tmpFxSource = _stmt.getText(_columnIndexOfFxSource)
          }
          _item = TransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpDate,_tmpPlace,_tmpCategory,_tmpItem,_tmpAmount,_tmpHashtag,_tmpNote,_tmpDiscountAmount,_tmpIsAdvance,_tmpAdvanceStatus,_tmpLinkedAdvanceUuid,_tmpMonth,_tmpYear,_tmpTimestamp,_tmpOrigAmount,_tmpOrigCurrency,_tmpFxRate,_tmpFxSource)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Substring match: '%' || ? || '%' wraps the tag in wildcards, so a tag of trip matches a stored
   * hashtag of #roadtrip. % and _ inside tag also act as wildcards, since no ESCAPE clause is
   * given. SQLite's LIKE ignores ASCII letter case by default. No userId filter is applied.
   */
  public override fun getTransactionsByHashtag(tag: String): Flow<List<TransactionEntity>> {
    val _sql: String =
        "SELECT * FROM transactions WHERE hashtag LIKE '%' || ? || '%' ORDER BY date DESC, timestamp DESC, id DESC"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The tag is bound as a parameter, and SQLite builds the pattern through the ||
        // concatenation. No quoting of tag happens in Kotlin.
        _stmt.bindText(_argIndex, tag)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfIsAdvance: Int = getColumnIndexOrThrow(_stmt, "isAdvance")
        val _columnIndexOfAdvanceStatus: Int = getColumnIndexOrThrow(_stmt, "advanceStatus")
        val _columnIndexOfLinkedAdvanceUuid: Int = getColumnIndexOrThrow(_stmt, "linkedAdvanceUuid")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOrigAmount: Int = getColumnIndexOrThrow(_stmt, "origAmount")
        val _columnIndexOfOrigCurrency: Int = getColumnIndexOrThrow(_stmt, "origCurrency")
        val _columnIndexOfFxRate: Int = getColumnIndexOrThrow(_stmt, "fxRate")
        val _columnIndexOfFxSource: Int = getColumnIndexOrThrow(_stmt, "fxSource")
        // Any row whose hashtag contains the tag anywhere is included, so a short tag can match
        // many unrelated hashtags.
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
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
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpIsAdvance: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAdvance).toInt()
          _tmpIsAdvance = _tmp_1 != 0
          val _tmpAdvanceStatus: String
          _tmpAdvanceStatus = _stmt.getText(_columnIndexOfAdvanceStatus)
          val _tmpLinkedAdvanceUuid: String
          _tmpLinkedAdvanceUuid = _stmt.getText(_columnIndexOfLinkedAdvanceUuid)
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpOrigAmount: Double?
          if (_stmt.isNull(_columnIndexOfOrigAmount)) {
            _tmpOrigAmount = null
          } else {
            _tmpOrigAmount = _stmt.getDouble(_columnIndexOfOrigAmount)
          }
          val _tmpOrigCurrency: String?
          if (_stmt.isNull(_columnIndexOfOrigCurrency)) {
            _tmpOrigCurrency = null
          } else {
            _tmpOrigCurrency = _stmt.getText(_columnIndexOfOrigCurrency)
          }
          val _tmpFxRate: Double?
          if (_stmt.isNull(_columnIndexOfFxRate)) {
            _tmpFxRate = null
          } else {
            _tmpFxRate = _stmt.getDouble(_columnIndexOfFxRate)
          }
          val _tmpFxSource: String?
          if (_stmt.isNull(_columnIndexOfFxSource)) {
            _tmpFxSource = null
          } else {
            _tmpFxSource = _stmt.getText(_columnIndexOfFxSource)
          }
          _item = TransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpDate,_tmpPlace,_tmpCategory,_tmpItem,_tmpAmount,_tmpHashtag,_tmpNote,_tmpDiscountAmount,_tmpIsAdvance,_tmpAdvanceStatus,_tmpLinkedAdvanceUuid,_tmpMonth,_tmpYear,_tmpTimestamp,_tmpOrigAmount,_tmpOrigCurrency,_tmpFxRate,_tmpFxSource)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row in the table across all users. It takes no arguments, so there is nothing to
   * bind before stepping.
   */
  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM transactions"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // As with the per-user counts, COUNT(*) returns one row even on an empty table, giving 0.
        if (_stmt.step()) {
          val _tmp: Int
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

  /**
   * Looks up a row by id for any user. LIMIT 1 stops after the first match, and the method returns
   * null when no row has that id.
   */
  public override suspend fun getById(id: Long): TransactionEntity? {
    val _sql: String = "SELECT * FROM transactions WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfIsAdvance: Int = getColumnIndexOrThrow(_stmt, "isAdvance")
        val _columnIndexOfAdvanceStatus: Int = getColumnIndexOrThrow(_stmt, "advanceStatus")
        val _columnIndexOfLinkedAdvanceUuid: Int = getColumnIndexOrThrow(_stmt, "linkedAdvanceUuid")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOrigAmount: Int = getColumnIndexOrThrow(_stmt, "origAmount")
        val _columnIndexOfOrigCurrency: Int = getColumnIndexOrThrow(_stmt, "origCurrency")
        val _columnIndexOfFxRate: Int = getColumnIndexOrThrow(_stmt, "fxRate")
        val _columnIndexOfFxSource: Int = getColumnIndexOrThrow(_stmt, "fxSource")
        // Declared nullable and assigned on both branches. step() returning false, meaning no
        // matching row, is the only path that yields null.
        val _result: TransactionEntity?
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
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpIsAdvance: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAdvance).toInt()
          _tmpIsAdvance = _tmp_1 != 0
          val _tmpAdvanceStatus: String
          _tmpAdvanceStatus = _stmt.getText(_columnIndexOfAdvanceStatus)
          val _tmpLinkedAdvanceUuid: String
          _tmpLinkedAdvanceUuid = _stmt.getText(_columnIndexOfLinkedAdvanceUuid)
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpOrigAmount: Double?
          if (_stmt.isNull(_columnIndexOfOrigAmount)) {
            _tmpOrigAmount = null
          } else {
            _tmpOrigAmount = _stmt.getDouble(_columnIndexOfOrigAmount)
          }
          val _tmpOrigCurrency: String?
          if (_stmt.isNull(_columnIndexOfOrigCurrency)) {
            _tmpOrigCurrency = null
          } else {
            _tmpOrigCurrency = _stmt.getText(_columnIndexOfOrigCurrency)
          }
          val _tmpFxRate: Double?
          if (_stmt.isNull(_columnIndexOfFxRate)) {
            _tmpFxRate = null
          } else {
            _tmpFxRate = _stmt.getDouble(_columnIndexOfFxRate)
          }
          val _tmpFxSource: String?
          if (_stmt.isNull(_columnIndexOfFxSource)) {
            _tmpFxSource = null
          } else {
            _tmpFxSource = _stmt.getText(_columnIndexOfFxSource)
          }
          // Built only when step() found a row. Any further rows are never read, because of LIMIT
          // 1.
          _result = TransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpDate,_tmpPlace,_tmpCategory,_tmpItem,_tmpAmount,_tmpHashtag,_tmpNote,_tmpDiscountAmount,_tmpIsAdvance,_tmpAdvanceStatus,_tmpLinkedAdvanceUuid,_tmpMonth,_tmpYear,_tmpTimestamp,_tmpOrigAmount,_tmpOrigCurrency,_tmpFxRate,_tmpFxSource)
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
   * Returns a row only if both id and owner match. A row with id 5 owned by user a, queried with
   * user b, returns null, which is indistinguishable from id 5 not existing at all.
   */
  public override suspend fun getByIdForUser(id: Long, userId: String): TransactionEntity? {
    val _sql: String = "SELECT * FROM transactions WHERE id = ? AND userId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // id is bound as an integer at position 1 and userId as text at position 2, matching the
        // order of the WHERE clause.
        _stmt.bindLong(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfIsAdvance: Int = getColumnIndexOrThrow(_stmt, "isAdvance")
        val _columnIndexOfAdvanceStatus: Int = getColumnIndexOrThrow(_stmt, "advanceStatus")
        val _columnIndexOfLinkedAdvanceUuid: Int = getColumnIndexOrThrow(_stmt, "linkedAdvanceUuid")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOrigAmount: Int = getColumnIndexOrThrow(_stmt, "origAmount")
        val _columnIndexOfOrigCurrency: Int = getColumnIndexOrThrow(_stmt, "origCurrency")
        val _columnIndexOfFxRate: Int = getColumnIndexOrThrow(_stmt, "fxRate")
        val _columnIndexOfFxSource: Int = getColumnIndexOrThrow(_stmt, "fxSource")
        val _result: TransactionEntity?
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
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpIsAdvance: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAdvance).toInt()
          _tmpIsAdvance = _tmp_1 != 0
          val _tmpAdvanceStatus: String
          _tmpAdvanceStatus = _stmt.getText(_columnIndexOfAdvanceStatus)
          val _tmpLinkedAdvanceUuid: String
          _tmpLinkedAdvanceUuid = _stmt.getText(_columnIndexOfLinkedAdvanceUuid)
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpOrigAmount: Double?
          if (_stmt.isNull(_columnIndexOfOrigAmount)) {
            _tmpOrigAmount = null
          } else {
            _tmpOrigAmount = _stmt.getDouble(_columnIndexOfOrigAmount)
          }
          val _tmpOrigCurrency: String?
          if (_stmt.isNull(_columnIndexOfOrigCurrency)) {
            _tmpOrigCurrency = null
          } else {
            _tmpOrigCurrency = _stmt.getText(_columnIndexOfOrigCurrency)
          }
          val _tmpFxRate: Double?
          if (_stmt.isNull(_columnIndexOfFxRate)) {
            _tmpFxRate = null
          } else {
            _tmpFxRate = _stmt.getDouble(_columnIndexOfFxRate)
          }
          val _tmpFxSource: String?
          if (_stmt.isNull(_columnIndexOfFxSource)) {
            _tmpFxSource = null
          } else {
            _tmpFxSource = _stmt.getText(_columnIndexOfFxSource)
          }
          _result = TransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpDate,_tmpPlace,_tmpCategory,_tmpItem,_tmpAmount,_tmpHashtag,_tmpNote,_tmpDiscountAmount,_tmpIsAdvance,_tmpAdvanceStatus,_tmpLinkedAdvanceUuid,_tmpMonth,_tmpYear,_tmpTimestamp,_tmpOrigAmount,_tmpOrigCurrency,_tmpFxRate,_tmpFxSource)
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
   * Finds a row by uuid across all users. With LIMIT 1 and no ORDER BY, if several rows shared a
   * uuid, which one comes back is not defined by the query.
   */
  public override suspend fun getByUuid(uuid: String): TransactionEntity? {
    val _sql: String = "SELECT * FROM transactions WHERE uuid = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The uuid is compared with =, so it must match the stored text exactly, including letter
        // case and separators.
        _stmt.bindText(_argIndex, uuid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfIsAdvance: Int = getColumnIndexOrThrow(_stmt, "isAdvance")
        val _columnIndexOfAdvanceStatus: Int = getColumnIndexOrThrow(_stmt, "advanceStatus")
        val _columnIndexOfLinkedAdvanceUuid: Int = getColumnIndexOrThrow(_stmt, "linkedAdvanceUuid")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOrigAmount: Int = getColumnIndexOrThrow(_stmt, "origAmount")
        val _columnIndexOfOrigCurrency: Int = getColumnIndexOrThrow(_stmt, "origCurrency")
        val _columnIndexOfFxRate: Int = getColumnIndexOrThrow(_stmt, "fxRate")
        val _columnIndexOfFxSource: Int = getColumnIndexOrThrow(_stmt, "fxSource")
        val _result: TransactionEntity?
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
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpIsAdvance: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAdvance).toInt()
          _tmpIsAdvance = _tmp_1 != 0
          val _tmpAdvanceStatus: String
          _tmpAdvanceStatus = _stmt.getText(_columnIndexOfAdvanceStatus)
          val _tmpLinkedAdvanceUuid: String
          _tmpLinkedAdvanceUuid = _stmt.getText(_columnIndexOfLinkedAdvanceUuid)
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpOrigAmount: Double?
          if (_stmt.isNull(_columnIndexOfOrigAmount)) {
            _tmpOrigAmount = null
          } else {
            _tmpOrigAmount = _stmt.getDouble(_columnIndexOfOrigAmount)
          }
          val _tmpOrigCurrency: String?
          if (_stmt.isNull(_columnIndexOfOrigCurrency)) {
            _tmpOrigCurrency = null
          } else {
            _tmpOrigCurrency = _stmt.getText(_columnIndexOfOrigCurrency)
          }
          val _tmpFxRate: Double?
          if (_stmt.isNull(_columnIndexOfFxRate)) {
            _tmpFxRate = null
          } else {
            _tmpFxRate = _stmt.getDouble(_columnIndexOfFxRate)
          }
          val _tmpFxSource: String?
          if (_stmt.isNull(_columnIndexOfFxSource)) {
            _tmpFxSource = null
          } else {
            _tmpFxSource = _stmt.getText(_columnIndexOfFxSource)
          }
          _result = TransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpDate,_tmpPlace,_tmpCategory,_tmpItem,_tmpAmount,_tmpHashtag,_tmpNote,_tmpDiscountAmount,_tmpIsAdvance,_tmpAdvanceStatus,_tmpLinkedAdvanceUuid,_tmpMonth,_tmpYear,_tmpTimestamp,_tmpOrigAmount,_tmpOrigCurrency,_tmpFxRate,_tmpFxSource)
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
   * Returns every row, for any user, whose linkedAdvanceUuid equals advanceUuid. There is no ORDER
   * BY, so the order is unspecified. The result is empty when nothing links to that uuid.
   */
  public override suspend fun getSettlementsForAdvance(advanceUuid: String): List<TransactionEntity> {
    val _sql: String = "SELECT * FROM transactions WHERE linkedAdvanceUuid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, advanceUuid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfIsAdvance: Int = getColumnIndexOrThrow(_stmt, "isAdvance")
        val _columnIndexOfAdvanceStatus: Int = getColumnIndexOrThrow(_stmt, "advanceStatus")
        val _columnIndexOfLinkedAdvanceUuid: Int = getColumnIndexOrThrow(_stmt, "linkedAdvanceUuid")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOrigAmount: Int = getColumnIndexOrThrow(_stmt, "origAmount")
        val _columnIndexOfOrigCurrency: Int = getColumnIndexOrThrow(_stmt, "origCurrency")
        val _columnIndexOfFxRate: Int = getColumnIndexOrThrow(_stmt, "fxRate")
        val _columnIndexOfFxSource: Int = getColumnIndexOrThrow(_stmt, "fxSource")
        // The list holds all matching rows at once, not a stream, so a large number of linked rows
        // is fully loaded into memory.
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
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
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpIsAdvance: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAdvance).toInt()
          _tmpIsAdvance = _tmp_1 != 0
          val _tmpAdvanceStatus: String
          _tmpAdvanceStatus = _stmt.getText(_columnIndexOfAdvanceStatus)
          val _tmpLinkedAdvanceUuid: String
          _tmpLinkedAdvanceUuid = _stmt.getText(_columnIndexOfLinkedAdvanceUuid)
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpOrigAmount: Double?
          if (_stmt.isNull(_columnIndexOfOrigAmount)) {
            _tmpOrigAmount = null
          } else {
            _tmpOrigAmount = _stmt.getDouble(_columnIndexOfOrigAmount)
          }
          val _tmpOrigCurrency: String?
          if (_stmt.isNull(_columnIndexOfOrigCurrency)) {
            _tmpOrigCurrency = null
          } else {
            _tmpOrigCurrency = _stmt.getText(_columnIndexOfOrigCurrency)
          }
          val _tmpFxRate: Double?
          if (_stmt.isNull(_columnIndexOfFxRate)) {
            _tmpFxRate = null
          } else {
            _tmpFxRate = _stmt.getDouble(_columnIndexOfFxRate)
          }
          val _tmpFxSource: String?
          if (_stmt.isNull(_columnIndexOfFxSource)) {
            _tmpFxSource = null
          } else {
            _tmpFxSource = _stmt.getText(_columnIndexOfFxSource)
          }
          _item = TransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpDate,_tmpPlace,_tmpCategory,_tmpItem,_tmpAmount,_tmpHashtag,_tmpNote,_tmpDiscountAmount,_tmpIsAdvance,_tmpAdvanceStatus,_tmpLinkedAdvanceUuid,_tmpMonth,_tmpYear,_tmpTimestamp,_tmpOrigAmount,_tmpOrigCurrency,_tmpFxRate,_tmpFxSource)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects the user's rows with isSynced stored as exactly 0, which is what the adapters write
   * for false. After markSynced sets a row to 1, that row drops out of the next call's result. The
   * order is unspecified.
   */
  public override suspend fun getUnsyncedTransactions(userId: String): List<TransactionEntity> {
    val _sql: String = "SELECT * FROM transactions WHERE userId = ? AND isSynced = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only userId is bound. The isSynced = 0 condition is fixed in the SQL.
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "place")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfItem: Int = getColumnIndexOrThrow(_stmt, "item")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfHashtag: Int = getColumnIndexOrThrow(_stmt, "hashtag")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfIsAdvance: Int = getColumnIndexOrThrow(_stmt, "isAdvance")
        val _columnIndexOfAdvanceStatus: Int = getColumnIndexOrThrow(_stmt, "advanceStatus")
        val _columnIndexOfLinkedAdvanceUuid: Int = getColumnIndexOrThrow(_stmt, "linkedAdvanceUuid")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOrigAmount: Int = getColumnIndexOrThrow(_stmt, "origAmount")
        val _columnIndexOfOrigCurrency: Int = getColumnIndexOrThrow(_stmt, "origCurrency")
        val _columnIndexOfFxRate: Int = getColumnIndexOrThrow(_stmt, "fxRate")
        val _columnIndexOfFxSource: Int = getColumnIndexOrThrow(_stmt, "fxSource")
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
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
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpPlace: String
          _tmpPlace = _stmt.getText(_columnIndexOfPlace)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpItem: String
          _tmpItem = _stmt.getText(_columnIndexOfItem)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpHashtag: String
          _tmpHashtag = _stmt.getText(_columnIndexOfHashtag)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpIsAdvance: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAdvance).toInt()
          _tmpIsAdvance = _tmp_1 != 0
          val _tmpAdvanceStatus: String
          _tmpAdvanceStatus = _stmt.getText(_columnIndexOfAdvanceStatus)
          val _tmpLinkedAdvanceUuid: String
          _tmpLinkedAdvanceUuid = _stmt.getText(_columnIndexOfLinkedAdvanceUuid)
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpOrigAmount: Double?
          if (_stmt.isNull(_columnIndexOfOrigAmount)) {
            _tmpOrigAmount = null
          } else {
            _tmpOrigAmount = _stmt.getDouble(_columnIndexOfOrigAmount)
          }
          val _tmpOrigCurrency: String?
          if (_stmt.isNull(_columnIndexOfOrigCurrency)) {
            _tmpOrigCurrency = null
          } else {
            _tmpOrigCurrency = _stmt.getText(_columnIndexOfOrigCurrency)
          }
          val _tmpFxRate: Double?
          if (_stmt.isNull(_columnIndexOfFxRate)) {
            _tmpFxRate = null
          } else {
            _tmpFxRate = _stmt.getDouble(_columnIndexOfFxRate)
          }
          val _tmpFxSource: String?
          if (_stmt.isNull(_columnIndexOfFxSource)) {
            _tmpFxSource = null
          } else {
            _tmpFxSource = _stmt.getText(_columnIndexOfFxSource)
          }
          _item = TransactionEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpDate,_tmpPlace,_tmpCategory,_tmpItem,_tmpAmount,_tmpHashtag,_tmpNote,_tmpDiscountAmount,_tmpIsAdvance,_tmpAdvanceStatus,_tmpLinkedAdvanceUuid,_tmpMonth,_tmpYear,_tmpTimestamp,_tmpOrigAmount,_tmpOrigCurrency,_tmpFxRate,_tmpFxSource)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves every row owned by guestUserId to targetUserId in one UPDATE inside a write transaction,
   * and returns how many rows it changed. With three guest rows it returns 3, and with none it
   * returns 0. It touches only userId and leaves isSynced unchanged.
   */
  public override suspend fun migrateGuestTransactions(targetUserId: String, guestUserId: String):
      Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE transactions SET userId = ? WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // targetUserId fills the SET placeholder and guestUserId fills the WHERE placeholder.
      // Reversing these two binds would move the target user's rows to the guest instead.
      _stmt.bindText(_argIndex, targetUserId)
      _argIndex = 2
      _stmt.bindText(_argIndex, guestUserId)
      // One step() runs the whole UPDATE. An UPDATE returns no result rows, so there is nothing
      // further to step through.
      _stmt.step()
    } finally {
      _stmt.close()
    }
    // Reads the number of rows changed by the most recent statement on this connection, which is
    // the UPDATE above. It has to stay right after that statement within the same block, because
    // another write on the connection in between would replace the count. Closing the statement
    // first does not clear it.
    getTotalChangedRows(_connection)
  }

  /**
   * Changes only the timestamp of one row and leaves isSynced unchanged, so a row already marked
   * synced stays synced. Because timestamp is a sort key, observed lists may reorder rows that
   * share a date. A missing id changes nothing and raises nothing.
   */
  public override suspend fun updateTimestamp(id: Long, timestamp: Long) {
    val _sql: String = "UPDATE transactions SET timestamp = ? WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // timestamp is bound at position 1 for SET and id at position 2 for WHERE, in the order
        // the placeholders appear in the SQL.
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets isSynced to 1 for one id, which removes the row from getUnsyncedTransactions. Calling it
   * again on a row that is already synced writes the same value. An unknown id updates nothing.
   */
  public override suspend fun markSynced(id: Long) {
    val _sql: String = "UPDATE transactions SET isSynced = 1 WHERE id = ?"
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
   * Deletes by key without needing a full entity, which gives the same effect as delete(). There
   * is no ownership check, so any user's row with that id is removed.
   */
  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM transactions WHERE id = ?"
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
   * Deletes only when the row with this id belongs to userId. If the owner differs, no row
   * changes, and since no count is returned, the caller cannot tell that case from a successful
   * delete.
   */
  public override suspend fun deleteByIdForUser(id: Long, userId: String) {
    val _sql: String = "DELETE FROM transactions WHERE id = ? AND userId = ?"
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
   * Removes every row owned by userId in one statement inside a write transaction. Observed Flows
   * for that user then emit an empty list.
   */
  public override suspend fun deleteByUser(userId: String) {
    val _sql: String = "DELETE FROM transactions WHERE userId = ?"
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
   * Empties the table for all users in one statement. Every observed Flow re-runs and emits an
   * empty list, and the count methods return 0 afterwards.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM transactions"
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
   * Reports no type converters: every column is bound and read directly as integer, double, text
   * or NULL, so no custom conversion classes are involved.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
