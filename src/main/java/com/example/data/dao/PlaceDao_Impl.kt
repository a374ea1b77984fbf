/*
 * Persists PlaceEntity objects in the places table through Room, mapping the table's seven columns
 * to the entity by column name on reads and by bind position on writes. The init block builds an
 * OR REPLACE insert adapter, an id-keyed delete adapter and a full-row update adapter once, and
 * the entity-based write methods reuse them. All remaining methods prepare, bind, step and close
 * their own statements. Display lists come back as Flows that rerun when places changes, while
 * lookups, counts and writes are suspend functions, with every write inside a transaction.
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
import com.example.data.model.PlaceEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class PlaceDao_Impl(
  __db: RoomDatabase,
) : PlaceDao {
  /**
   * The source of connections for every statement here and of the table-change notifications that
   * drive the Flows.
   */
  private val __db: RoomDatabase

  /**
   * Used by both insert and insertAll, so their conflict handling is identical.
   */
  private val __insertAdapterOfPlaceEntity: EntityInsertAdapter<PlaceEntity>

  /**
   * Keys purely on id; the entity's other fields play no part in which row is removed.
   */
  private val __deleteAdapterOfPlaceEntity: EntityDeleteOrUpdateAdapter<PlaceEntity>

  /**
   * Overwrites all seven columns of the row that shares the entity's id.
   */
  private val __updateAdapterOfPlaceEntity: EntityDeleteOrUpdateAdapter<PlaceEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfPlaceEntity = object : EntityInsertAdapter<PlaceEntity>() {
      // A zero id binds as NULL through nullif, so a new PlaceEntity with id 0 carries no explicit
      // id into the row; an existing nonzero id is replaced under OR REPLACE.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `places` (`id`,`userId`,`uuid`,`isSynced`,`name`,`isPinned`,`orderIndex`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaceEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        // isSynced and isPinned are written as 1 or 0 because SQLite has no boolean type.
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.name)
        val _tmp_1: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        // The Int orderIndex is widened to Long for binding and narrowed back with toInt when
        // read.
        statement.bindLong(7, entity.orderIndex.toLong())
      }
    }
    this.__deleteAdapterOfPlaceEntity = object : EntityDeleteOrUpdateAdapter<PlaceEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `places` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PlaceEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfPlaceEntity = object : EntityDeleteOrUpdateAdapter<PlaceEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `places` SET `id` = ?,`userId` = ?,`uuid` = ?,`isSynced` = ?,`name` = ?,`isPinned` = ?,`orderIndex` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PlaceEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.name)
        val _tmp_1: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        statement.bindLong(7, entity.orderIndex.toLong())
        // Binding entity.id at position 8 selects the target row, and position 1 writes the same
        // value, so the id stays fixed.
        statement.bindLong(8, entity.id)
      }
    }
  }

  /**
   * Pinned places come first because 1 sorts before 0 under DESC, then places are ordered by name
   * within each group; for example: pinned B, pinned D, then unpinned A.
   */
  public override fun getPlacesByUser(userId: String): Flow<List<PlaceEntity>> {
    val _sql: String = "SELECT * FROM places WHERE userId = ? ORDER BY isPinned DESC, name ASC"
    return createFlow(__db, false, arrayOf("places")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // Looking columns up by name keeps the mapping correct whatever order SELECT * returns
        // them in, and a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<PlaceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlaceEntity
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
          // Any nonzero stored value means pinned.
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          // The constructor arguments are positional: id, userId, uuid, isSynced, name, isPinned,
          // orderIndex.
          _item = PlaceEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIsPinned,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block releases the statement even if mapping a row throws.
        _stmt.close()
      }
    }
  }

  /**
   * Lists all users' places with the highest id first and reruns whenever places changes.
   */
  public override fun getAllPlaces(): Flow<List<PlaceEntity>> {
    val _sql: String = "SELECT * FROM places ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("places")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<PlaceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlaceEntity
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
          _item = PlaceEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIsPinned,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no row has both this id and this userId, so another user's place cannot be
   * read by id alone.
   */
  public override suspend fun getByIdForUser(id: Long, userId: String): PlaceEntity? {
    val _sql: String = "SELECT * FROM places WHERE id = ? AND userId = ? LIMIT 1"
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
        // LIMIT 1 means a single step decides between the mapped row and null.
        val _result: PlaceEntity?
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
          _result = PlaceEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIsPinned,_tmpOrderIndex)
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
   * Runs in a write transaction and returns the row id reported for the inserted row; a row with a
   * colliding key is replaced first.
   */
  public override suspend fun insert(place: PlaceEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfPlaceEntity.insertAndReturnId(_connection, place)
    _result
  }

  /**
   * Runs every insert in one transaction, so either the whole list lands or, if one insert throws,
   * none of it does.
   */
  public override suspend fun insertAll(places: List<PlaceEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfPlaceEntity.insert(_connection, places)
    }
  }

  /**
   * OR ABORT makes a constraint failure throw rather than skip the row; an id with no matching row
   * changes nothing.
   */
  public override suspend fun update(place: PlaceEntity) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfPlaceEntity.handle(_connection, place)
    }
  }

  public override suspend fun delete(place: PlaceEntity) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfPlaceEntity.handle(_connection, place)
    }
  }

  /**
   * Does nothing when the id belongs to a different user.
   */
  public override suspend fun deleteByIdForUser(id: Long, userId: String) {
    val _sql: String = "DELETE FROM places WHERE id = ? AND userId = ?"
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
   * Ignores ownership and deletes by id alone.
   */
  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM places WHERE id = ?"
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
   * Returns rows still flagged 0 for this user, in no guaranteed order.
   */
  public override suspend fun getUnsyncedByUser(userId: String): List<PlaceEntity> {
    val _sql: String = "SELECT * FROM places WHERE userId = ? AND isSynced = 0"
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
        val _result: MutableList<PlaceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlaceEntity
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
          _item = PlaceEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIsPinned,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only the isSynced flag changes, and the userId condition keeps one user from marking another
   * user's row.
   */
  public override suspend fun markSynced(id: Long, userId: String) {
    val _sql: String = "UPDATE places SET isSynced = 1 WHERE id = ? AND userId = ?"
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
   * Clears one user's places and keeps everyone else's.
   */
  public override suspend fun deleteByUser(userId: String) {
    val _sql: String = "DELETE FROM places WHERE userId = ?"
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
   * Deletes every place for all users.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM places"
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
  public override suspend fun replaceForUser(userId: String, places: List<PlaceEntity>) {
    // super@PlaceDao_Impl selects the default implementation in PlaceDao, so this is not a
    // recursive call.
    performInTransactionSuspending(__db) {
      super@PlaceDao_Impl.replaceForUser(userId, places)
    }
  }

  /**
   * COUNT(*) returns a single row even when nothing matches, so a user without places reads 0 from
   * column 0.
   */
  public override suspend fun getCountByUser(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM places WHERE userId = ?"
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
     * The list is empty because every field is a String, Long, Int or Boolean bound directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
