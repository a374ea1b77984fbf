/*
 * Keeps, per user, which bucket each category name is assigned to, in the category_budget_mapping
 * table. Every read binds the userId and maps rows to CategoryBudgetMappingEntity by column name,
 * closing the statement in finally. getAllByUser is a Flow that reruns on each change to the
 * table, while getAllByUserOnce, getUnsyncedByUser and getCountByUser each read once. Writes go
 * through the insert and update adapters built in init, or through plain statements, and each runs
 * inside a write transaction. For sync, a caller can read the unsynced rows and then call
 * markSynced with each row's id and the same userId.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.CategoryBudgetMappingEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class CategoryBudgetMappingDao_Impl(
  __db: RoomDatabase,
) : CategoryBudgetMappingDao {
  /**
   * The database every statement in this class runs against.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insert and insertAll, so single and batch inserts follow the same replace and id
   * rules.
   */
  private val __insertAdapterOfCategoryBudgetMappingEntity: EntityInsertAdapter<CategoryBudgetMappingEntity>

  /**
   * Used by update. It matches the row by id only.
   */
  private val __updateAdapterOfCategoryBudgetMappingEntity: EntityDeleteOrUpdateAdapter<CategoryBudgetMappingEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfCategoryBudgetMappingEntity = object : EntityInsertAdapter<CategoryBudgetMappingEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `category_budget_mapping` (`id`,`userId`,`uuid`,`isSynced`,`categoryName`,`bucket`) VALUES (nullif(?, 0),?,?,?,?,?)"

      // Positions follow the column list: id, userId, uuid, isSynced as 1 or 0, categoryName, and
      // bucket as plain text.
      protected override fun bind(statement: SQLiteStatement, entity: CategoryBudgetMappingEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.categoryName)
        statement.bindText(6, entity.bucket)
      }
    }
    this.__updateAdapterOfCategoryBudgetMappingEntity = object : EntityDeleteOrUpdateAdapter<CategoryBudgetMappingEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `category_budget_mapping` SET `id` = ?,`userId` = ?,`uuid` = ?,`isSynced` = ?,`categoryName` = ?,`bucket` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryBudgetMappingEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.categoryName)
        statement.bindText(6, entity.bucket)
        // The tenth position is not used here. The WHERE id at position 7 gets the same id as the
        // SET clause, so a row keeps its id, and an id with no row updates nothing.
        statement.bindLong(7, entity.id)
      }
    }
  }

  /**
   * Emits all of the user's mappings, with no ORDER BY, and emits again after each write to
   * category_budget_mapping. A user with no mappings gets an empty list.
   */
  public override fun getAllByUser(userId: String): Flow<List<CategoryBudgetMappingEntity>> {
    val _sql: String = "SELECT * FROM category_budget_mapping WHERE userId = ?"
    // Watches only this table, so changes to categories alone do not rerun this query.
    return createFlow(__db, false, arrayOf("category_budget_mapping")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // Looked up by name, so the mapping does not depend on the column order of SELECT *. A
        // missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfBucket: Int = getColumnIndexOrThrow(_stmt, "bucket")
        val _result: MutableList<CategoryBudgetMappingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryBudgetMappingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          // Any non-zero stored value reads as true.
          _tmpIsSynced = _tmp != 0
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpBucket: String
          _tmpBucket = _stmt.getText(_columnIndexOfBucket)
          _item = CategoryBudgetMappingEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpCategoryName,_tmpBucket)
          _result.add(_item)
        }
        _result
      } finally {
        // Released in finally, so an exception while mapping does not leave the statement open.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row id written. For an entity with id 0, this is the id SQLite has just assigned.
   */
  public override suspend fun insert(mapping: CategoryBudgetMappingEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCategoryBudgetMappingEntity.insertAndReturnId(_connection, mapping)
    _result
  }

  /**
   * Inserts the whole list in one transaction, so an exception partway rolls back the rows already
   * written. Each row is replaced on a clash, as in insert. An empty list writes nothing.
   */
  public override suspend fun insertAll(mappings: List<CategoryBudgetMappingEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfCategoryBudgetMappingEntity.insert(_connection, mappings)
    }
  }

  /**
   * Overwrites every column of the row with the entity's id, inside a write transaction.
   */
  public override suspend fun update(mapping: CategoryBudgetMappingEntity) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfCategoryBudgetMappingEntity.handle(_connection, mapping)
    }
  }

  /**
   * Returns this user's rows whose isSynced is 0, or an empty list when there are none.
   */
  public override suspend fun getUnsyncedByUser(userId: String): List<CategoryBudgetMappingEntity> {
    val _sql: String = "SELECT * FROM category_budget_mapping WHERE userId = ? AND isSynced = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfBucket: Int = getColumnIndexOrThrow(_stmt, "bucket")
        val _result: MutableList<CategoryBudgetMappingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryBudgetMappingEntity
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
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpBucket: String
          _tmpBucket = _stmt.getText(_columnIndexOfBucket)
          _item = CategoryBudgetMappingEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpCategoryName,_tmpBucket)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Needs both id and userId to match, so a row belonging to another user is left unchanged. No
   * match is a silent no-op.
   */
  public override suspend fun markSynced(id: Long, userId: String) {
    val _sql: String = "UPDATE category_budget_mapping SET isSynced = 1 WHERE id = ? AND userId = ?"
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
   * Deletes every mapping of this user in one statement. Other users' rows stay.
   */
  public override suspend fun deleteByUser(userId: String) {
    val _sql: String = "DELETE FROM category_budget_mapping WHERE userId = ?"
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
   * Runs the same query as getAllByUser once, for callers that need a snapshot and not updates.
   */
  public override suspend fun getAllByUserOnce(userId: String): List<CategoryBudgetMappingEntity> {
    val _sql: String = "SELECT * FROM category_budget_mapping WHERE userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfBucket: Int = getColumnIndexOrThrow(_stmt, "bucket")
        val _result: MutableList<CategoryBudgetMappingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryBudgetMappingEntity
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
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpBucket: String
          _tmpBucket = _stmt.getText(_columnIndexOfBucket)
          _item = CategoryBudgetMappingEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpCategoryName,_tmpBucket)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns how many mappings the user has. 0 means none.
   */
  public override suspend fun getCountByUser(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM category_budget_mapping WHERE userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, so the 0 comes from that row. The
        // else branch is only a fallback.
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
     * Empty because every column maps to a Long, Boolean or String, which need no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
