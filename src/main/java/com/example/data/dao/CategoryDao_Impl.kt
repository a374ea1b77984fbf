/*
 * Stores categories in the categories table, each owned by a userId. Reads map rows to
 * CategoryEntity by column name: getCategoriesByUser and getAllCategories are Flows that rerun
 * after any write to the table, and the other reads run once. Writes use three adapters built in
 * init, or plain statements, and each runs in a write transaction. replaceForUser wraps the
 * interface's own body in a single transaction, so its delete and insert commit together. Some
 * deletes match by id alone and others also need the userId, so which one a caller uses decides
 * whether another user's row can be removed.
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
import com.example.data.model.CategoryEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class CategoryDao_Impl(
  __db: RoomDatabase,
) : CategoryDao {
  /**
   * The database every statement runs against; it is the only state shared between calls.
   */
  private val __db: RoomDatabase

  /**
   * Used by insert and insertAll, so both follow the same id and replace rules.
   */
  private val __insertAdapterOfCategoryEntity: EntityInsertAdapter<CategoryEntity>

  /**
   * Used by delete(category). Its SQL keys on id only.
   */
  private val __deleteAdapterOfCategoryEntity: EntityDeleteOrUpdateAdapter<CategoryEntity>

  /**
   * Used by update(category). It rewrites all columns of the row with the entity's id.
   */
  private val __updateAdapterOfCategoryEntity: EntityDeleteOrUpdateAdapter<CategoryEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfCategoryEntity = object : EntityInsertAdapter<CategoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `categories` (`id`,`userId`,`uuid`,`isSynced`,`name`,`iconKey`,`colorHex`,`isIncome`,`orderIndex`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Binding order: id, userId, uuid, isSynced, name, iconKey, colorHex, isIncome, orderIndex.
      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.name)
        statement.bindText(6, entity.iconKey)
        // colorHex is a Long and is stored as an integer, not as text.
        statement.bindLong(7, entity.colorHex)
        // Both booleans, isSynced and isIncome, are stored as 1 or 0 and read back as non-zero
        // meaning true.
        val _tmp_1: Int = if (entity.isIncome) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        statement.bindLong(9, entity.orderIndex.toLong())
      }
    }
    this.__deleteAdapterOfCategoryEntity = object : EntityDeleteOrUpdateAdapter<CategoryEntity>() {
      // Matches by id alone, so the entity's other fields, including userId, play no part in what
      // gets deleted.
      protected override fun createQuery(): String = "DELETE FROM `categories` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfCategoryEntity = object : EntityDeleteOrUpdateAdapter<CategoryEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `categories` SET `id` = ?,`userId` = ?,`uuid` = ?,`isSynced` = ?,`name` = ?,`iconKey` = ?,`colorHex` = ?,`isIncome` = ?,`orderIndex` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.name)
        statement.bindText(6, entity.iconKey)
        statement.bindLong(7, entity.colorHex)
        val _tmp_1: Int = if (entity.isIncome) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        statement.bindLong(9, entity.orderIndex.toLong())
        // Position 10 repeats the id for the WHERE clause, so a row keeps its id, and an id with
        // no row changes nothing.
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * Emits one user's categories and re-emits after any write to the categories table, even one for
   * another user.
   */
  public override fun getCategoriesByUser(userId: String): Flow<List<CategoryEntity>> {
    // Expense rows (isIncome 0) come before income rows (1), and each group is sorted by name.
    // Example: Rent and Food as expenses and Salary as income come out as Food, Rent, Salary.
    // orderIndex is read but plays no part in this order.
    val _sql: String = "SELECT * FROM categories WHERE userId = ? ORDER BY isIncome ASC, name ASC"
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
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
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpColorHex: Long
          _tmpColorHex = _stmt.getLong(_columnIndexOfColorHex)
          val _tmpIsIncome: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp_1 != 0
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _item = CategoryEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIconKey,_tmpColorHex,_tmpIsIncome,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every user's categories, ordered by ascending id, with no userId filter.
   */
  public override fun getAllCategories(): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * FROM categories ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // No argument is bound, since this query has no placeholder.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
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
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpColorHex: Long
          _tmpColorHex = _stmt.getLong(_columnIndexOfColorHex)
          val _tmpIsIncome: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp_1 != 0
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _item = CategoryEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIconKey,_tmpColorHex,_tmpIsIncome,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the category only if it has this id and belongs to this user. Otherwise it returns
   * null, so one user cannot read another's row by id.
   */
  public override suspend fun getByIdForUser(id: Long, userId: String): CategoryEntity? {
    val _sql: String = "SELECT * FROM categories WHERE id = ? AND userId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Positions follow the SQL: 1 is id and 2 is userId.
        _stmt.bindLong(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: CategoryEntity?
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
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpColorHex: Long
          _tmpColorHex = _stmt.getLong(_columnIndexOfColorHex)
          val _tmpIsIncome: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp_1 != 0
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _result = CategoryEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIconKey,_tmpColorHex,_tmpIsIncome,_tmpOrderIndex)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closed in finally, so the statement is released even if mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row id written. For id 0, this is the id SQLite has just assigned.
   */
  public override suspend fun insert(category: CategoryEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCategoryEntity.insertAndReturnId(_connection, category)
    _result
  }

  /**
   * The whole list is written in one transaction, so an exception partway leaves none of it
   * stored. Clashing rows are replaced as in insert, and an empty list writes nothing.
   */
  public override suspend fun insertAll(categories: List<CategoryEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfCategoryEntity.insert(_connection, categories)
    }
  }

  /**
   * Overwrites the row whose id matches the entity's id.
   */
  public override suspend fun update(category: CategoryEntity) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfCategoryEntity.handle(_connection, category)
    }
  }

  /**
   * Deletes by the entity's id only, through the delete adapter.
   */
  public override suspend fun delete(category: CategoryEntity) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfCategoryEntity.handle(_connection, category)
    }
  }

  /**
   * Deletes only when both id and userId match. Another user's row with the same id survives, and
   * no match is a no-op.
   */
  public override suspend fun deleteByIdForUser(id: Long, userId: String) {
    val _sql: String = "DELETE FROM categories WHERE id = ? AND userId = ?"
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
   * Unlike deleteByIdForUser, this matches any user's row with this id.
   */
  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM categories WHERE id = ?"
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
   * Returns this user's rows with isSynced 0, or an empty list when every row is synced.
   */
  public override suspend fun getUnsyncedByUser(userId: String): List<CategoryEntity> {
    val _sql: String = "SELECT * FROM categories WHERE userId = ? AND isSynced = 0"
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
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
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
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpColorHex: Long
          _tmpColorHex = _stmt.getLong(_columnIndexOfColorHex)
          val _tmpIsIncome: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp_1 != 0
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _item = CategoryEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpName,_tmpIconKey,_tmpColorHex,_tmpIsIncome,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks a row synced only when it belongs to this user. Unmatched ids are silently ignored.
   */
  public override suspend fun markSynced(id: Long, userId: String) {
    val _sql: String = "UPDATE categories SET isSynced = 1 WHERE id = ? AND userId = ?"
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
   * Removes all of this user's categories in one statement. Other users' rows are untouched.
   */
  public override suspend fun deleteByUser(userId: String) {
    val _sql: String = "DELETE FROM categories WHERE userId = ?"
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
   * Empties the table for every user in a single statement, and both Flows above emit again
   * afterwards.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM categories"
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
  public override suspend fun replaceForUser(userId: String, categories: List<CategoryEntity>) {
    performInTransactionSuspending(__db) {
      // The labelled super call runs the interface's default body. A plain call to replaceForUser
      // would reenter this override and recurse without end.
      super@CategoryDao_Impl.replaceForUser(userId, categories)
    }
  }

  /**
   * Returns how many categories the user has, with 0 meaning none.
   */
  public override suspend fun getCountByUser(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM categories WHERE userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, so the count comes from that row. The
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
     * Empty because every column maps to a Long, Int, Boolean or String, which need no type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
