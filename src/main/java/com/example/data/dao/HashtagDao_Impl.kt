/*
 * Stores and reads HashtagEntity rows in the hashtags SQLite table through Room, converting
 * between the table's seven columns and the entity's constructor arguments. Three statement
 * adapters are built once in init and kept for the life of the object; they serve the entity-based
 * insert, update and delete. Every other method prepares its own SQL, binds arguments by position,
 * steps the statement and closes it in a finally block. List queries return Flows that Room reruns
 * when the hashtags table changes, while one-shot reads and all writes are suspend calls, and
 * every write runs inside a transaction.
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
import com.example.data.model.HashtagEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class HashtagDao_Impl(
  __db: RoomDatabase,
) : HashtagDao {
  /**
   * The database that every query and write goes through; it also supplies the connections and the
   * table-change tracking that the Flows depend on.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insert and insertAll; because it uses INSERT OR REPLACE, an entity whose key
   * collides with an existing row replaces that row instead of failing.
   */
  private val __insertAdapterOfHashtagEntity: EntityInsertAdapter<HashtagEntity>

  /**
   * Matches rows by id alone, so delete removes the row with the entity's id whatever its userId
   * or other fields hold.
   */
  private val __deleteAdapterOfHashtagEntity: EntityDeleteOrUpdateAdapter<HashtagEntity>

  /**
   * Rewrites every column of the row whose id equals the entity's id; an entity with no matching
   * id updates nothing.
   */
  private val __updateAdapterOfHashtagEntity: EntityDeleteOrUpdateAdapter<HashtagEntity>

  init {
    this.__db = __db
    // Each ? is filled by position, so the column list in the SQL and the order of bind calls must
    // change together when a column is added or moved.
    this.__insertAdapterOfHashtagEntity = object : EntityInsertAdapter<HashtagEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so an entity built with id 0 is written without
      // an explicit id; for example, id 5 binds 5 and replaces any row already holding 5.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `hashtags` (`id`,`userId`,`uuid`,`isSynced`,`name`,`isPinned`,`orderIndex`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: HashtagEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        // Booleans are stored as 1 or 0; the readers below map any nonzero value back to true.
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.name)
        val _tmp_1: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        // orderIndex is an Int widened to Long for binding; the readers narrow it back with toInt.
        statement.bindLong(7, entity.orderIndex.toLong())
      }
    }
    this.__deleteAdapterOfHashtagEntity = object : EntityDeleteOrUpdateAdapter<HashtagEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `hashtags` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: HashtagEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfHashtagEntity = object : EntityDeleteOrUpdateAdapter<HashtagEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `hashtags` SET `id` = ?,`userId` = ?,`uuid` = ?,`isSynced` = ?,`name` = ?,`isPinned` = ?,`orderIndex` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: HashtagEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.name)
        val _tmp_1: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        statement.bindLong(7, entity.orderIndex.toLong())
        // The id is bound twice, at position 1 in SET and at position 8 in WHERE, both from
        // entity.id, so this path never changes a row's id.
        statement.bindLong(8, entity.id)
      }
    }
  }

  /**
   * Emits the user's hashtags sorted by name and emits again whenever Room reports a change to
   * hashtags; the false argument runs each query outside a transaction.
   */
  public override fun getHashtagsByUser(userId: String): Flow<List<HashtagEntity>> {
    val _sql: String = "SELECT * FROM hashtags WHERE userId = ? ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("hashtags")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // Columns are looked up by name rather than position, so SELECT * maps correctly whatever
        // the table's column order; a missing column throws instead of reading the wrong one.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<HashtagEntity> = mutableListOf()
        // Each step advances one row; when nothing matches, the result is an empty list, not null.
        while (_stmt.step()) {
          val _item: HashtagEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          // The flag is read as an integer and any nonzero value counts as true, so 1 and 2 both
          // become true.
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpOrderIndex: Int
          // toInt keeps only the low 32 bits, so a stored value beyond Int range would come back
          // altered.
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          // The arguments are passed by position in the order id, userId, uuid, isSynced, name,
          // isPinned, orderIndex.
          _item = HashtagEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIsPinned,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or the row
        // mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Unlike getHashtagsByUser, this lists every user's hashtags, lowest id first, and re-emits on
   * any change to the table.
   */
  public override fun getAllHashtags(): Flow<List<HashtagEntity>> {
    val _sql: String = "SELECT * FROM hashtags ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("hashtags")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<HashtagEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HashtagEntity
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
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _item = HashtagEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIsPinned,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read on a read-only connection (true) without a transaction (false). It returns the
   * row only when both id and userId match, so another user's id yields null.
   */
  public override suspend fun getByIdForUser(id: Long, userId: String): HashtagEntity? {
    val _sql: String = "SELECT * FROM hashtags WHERE id = ? AND userId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: HashtagEntity?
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
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _result = HashtagEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIsPinned,_tmpOrderIndex)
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
   * Looks up a name among one user's rows; if several rows match, LIMIT 1 returns just one of
   * them, and if none match the result is null.
   */
  public override suspend fun getByNameForUser(name: String, userId: String): HashtagEntity? {
    val _sql: String = "SELECT * FROM hashtags WHERE name = ? AND userId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: HashtagEntity?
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
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _result = HashtagEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIsPinned,_tmpOrderIndex)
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
   * Writes run on a writable connection inside a transaction (false, true). The method returns the
   * row id SQLite reports for the inserted row; with OR REPLACE, a colliding row is removed first.
   */
  public override suspend fun insert(hashtag: HashtagEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfHashtagEntity.insertAndReturnId(_connection, hashtag)
    _result
  }

  /**
   * All entities go through the same OR REPLACE statement within one transaction, so an exception
   * partway through rolls back the rows already written from the list; an empty list writes
   * nothing.
   */
  public override suspend fun insertAll(hashtags: List<HashtagEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfHashtagEntity.insert(_connection, hashtags)
    }
  }

  /**
   * Because the statement uses UPDATE OR ABORT, a constraint violation aborts it and the call
   * throws instead of leaving a partial change.
   */
  public override suspend fun update(hashtag: HashtagEntity) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfHashtagEntity.handle(_connection, hashtag)
    }
  }

  public override suspend fun delete(hashtag: HashtagEntity) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfHashtagEntity.handle(_connection, hashtag)
    }
  }

  /**
   * Deletes only when the id belongs to userId; a mismatched pair removes nothing and raises no
   * error.
   */
  public override suspend fun deleteByIdForUser(id: Long, userId: String) {
    val _sql: String = "DELETE FROM hashtags WHERE id = ? AND userId = ?"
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
   * Unlike deleteByIdForUser, this ignores the owner and removes whichever user's row has this id.
   */
  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM hashtags WHERE id = ?"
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
   * The parameters arrive as userId then name and bind in that order to match the WHERE clause;
   * every row of that user with the name is deleted, not just one.
   */
  public override suspend fun deleteByName(userId: String, name: String) {
    val _sql: String = "DELETE FROM hashtags WHERE userId = ? AND name = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, name)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the user's rows whose isSynced is stored as 0; with no ORDER BY, callers must not rely
   * on row order.
   */
  public override suspend fun getUnsyncedByUser(userId: String): List<HashtagEntity> {
    val _sql: String = "SELECT * FROM hashtags WHERE userId = ? AND isSynced = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<HashtagEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HashtagEntity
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
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _item = HashtagEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIsPinned,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets only the flag and leaves other columns alone; afterwards the row no longer appears in
   * getUnsyncedByUser, and Flows over hashtags re-emit.
   */
  public override suspend fun markSynced(id: Long, userId: String) {
    val _sql: String = "UPDATE hashtags SET isSynced = 1 WHERE id = ? AND userId = ?"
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
   * Removes every hashtag of one user and leaves other users' rows in place.
   */
  public override suspend fun deleteByUser(userId: String) {
    val _sql: String = "DELETE FROM hashtags WHERE userId = ?"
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
   * Empties the table for all users, which also triggers a re-emit from both Flows.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM hashtags"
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
  public override suspend fun replaceForUser(userId: String, hashtags: List<HashtagEntity>) {
    // super@HashtagDao_Impl calls the default body declared in HashtagDao rather than this
    // override, so the call does not recurse.
    performInTransactionSuspending(__db) {
      super@HashtagDao_Impl.replaceForUser(userId, hashtags)
    }
  }

  /**
   * COUNT(*) always yields one row, so the step succeeds and column 0 is read; a user with no
   * hashtags gives 0, and the else branch covers a step that returns no row.
   */
  public override suspend fun getCountByUser(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM hashtags WHERE userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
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

  public companion object {
    /**
     * The list is empty because every column maps to a String, Long, Int or Boolean handled
     * inline, so no type converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
