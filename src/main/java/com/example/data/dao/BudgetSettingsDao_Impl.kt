/*
 * Reads and writes one user's budget split in the budget_settings table. Each query prepares a
 * statement, binds values by position, maps rows to BudgetSettingsEntity by column name, and
 * closes the statement in finally. getByUser returns a Flow that reruns its query whenever the
 * table changes, while the other reads run once. Writes go through the two adapters built in init
 * or through plain statements, each inside a write transaction. For sync, a caller can read the
 * unsynced rows with getUnsyncedByUser and then pass each row's id and the same userId to
 * markSynced.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.BudgetSettingsEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class BudgetSettingsDao_Impl(
  __db: RoomDatabase,
) : BudgetSettingsDao {
  /**
   * The database every query and write runs against; it is the only state shared between calls.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused. INSERT OR REPLACE means a row that clashes on a unique key is
   * deleted and the new row is written in its place.
   */
  private val __insertAdapterOfBudgetSettingsEntity: EntityInsertAdapter<BudgetSettingsEntity>

  private val __updateAdapterOfBudgetSettingsEntity: EntityDeleteOrUpdateAdapter<BudgetSettingsEntity>

  /**
   * The adapters hold only their SQL and binding logic, so one instance of each serves every call.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfBudgetSettingsEntity = object : EntityInsertAdapter<BudgetSettingsEntity>() {
      // nullif turns an id of 0 into NULL, so an entity with id 0 gets a fresh id from SQLite. Any
      // other id is written as given and replaces an existing row with that id.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `budget_settings` (`id`,`userId`,`uuid`,`isSynced`,`needsPct`,`wantsPct`,`savingsPct`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      // Bind positions follow the column list in the query: 1 is id, 2 is userId, 3 is uuid, 4 is
      // isSynced, and 5 to 7 are the three percentages.
      protected override fun bind(statement: SQLiteStatement, entity: BudgetSettingsEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        // Booleans are stored as 1 or 0.
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.needsPct.toLong())
        statement.bindLong(6, entity.wantsPct.toLong())
        statement.bindLong(7, entity.savingsPct.toLong())
      }
    }
    this.__updateAdapterOfBudgetSettingsEntity = object : EntityDeleteOrUpdateAdapter<BudgetSettingsEntity>() {
      // UPDATE OR ABORT stops this statement on a constraint violation and undoes only the changes
      // this statement made.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `budget_settings` SET `id` = ?,`userId` = ?,`uuid` = ?,`isSynced` = ?,`needsPct` = ?,`wantsPct` = ?,`savingsPct` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BudgetSettingsEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.needsPct.toLong())
        statement.bindLong(6, entity.wantsPct.toLong())
        statement.bindLong(7, entity.savingsPct.toLong())
        // The WHERE clause uses the same id as the SET clause, so an update does not move a row to
        // another id. An entity whose id has no row changes nothing.
        statement.bindLong(8, entity.id)
      }
    }
  }

  /**
   * Emits the user's settings, or null when the user has none, and emits again after each write to
   * budget_settings.
   */
  public override fun getByUser(userId: String): Flow<BudgetSettingsEntity?> {
    val _sql: String = "SELECT * FROM budget_settings WHERE userId = ? LIMIT 1"
    // The table list tells the flow which table to watch, and the block reruns the full query on
    // each change.
    return createFlow(__db, false, arrayOf("budget_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // Columns are looked up by name, so the mapping does not depend on the column order of
        // SELECT *. A missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfNeedsPct: Int = getColumnIndexOrThrow(_stmt, "needsPct")
        val _columnIndexOfWantsPct: Int = getColumnIndexOrThrow(_stmt, "wantsPct")
        val _columnIndexOfSavingsPct: Int = getColumnIndexOrThrow(_stmt, "savingsPct")
        val _result: BudgetSettingsEntity?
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
          // Any non-zero stored value reads as true.
          _tmpIsSynced = _tmp != 0
          val _tmpNeedsPct: Int
          _tmpNeedsPct = _stmt.getLong(_columnIndexOfNeedsPct).toInt()
          val _tmpWantsPct: Int
          _tmpWantsPct = _stmt.getLong(_columnIndexOfWantsPct).toInt()
          val _tmpSavingsPct: Int
          _tmpSavingsPct = _stmt.getLong(_columnIndexOfSavingsPct).toInt()
          _result = BudgetSettingsEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpNeedsPct,_tmpWantsPct,_tmpSavingsPct)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closed in finally, so the statement is released even when binding, reading or mapping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query as getByUser once, read-only and outside a transaction. It fits callers
   * that need the current value but not later changes.
   */
  public override suspend fun getByUserOnce(userId: String): BudgetSettingsEntity? {
    val _sql: String = "SELECT * FROM budget_settings WHERE userId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfNeedsPct: Int = getColumnIndexOrThrow(_stmt, "needsPct")
        val _columnIndexOfWantsPct: Int = getColumnIndexOrThrow(_stmt, "wantsPct")
        val _columnIndexOfSavingsPct: Int = getColumnIndexOrThrow(_stmt, "savingsPct")
        val _result: BudgetSettingsEntity?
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
          val _tmpNeedsPct: Int
          _tmpNeedsPct = _stmt.getLong(_columnIndexOfNeedsPct).toInt()
          val _tmpWantsPct: Int
          _tmpWantsPct = _stmt.getLong(_columnIndexOfWantsPct).toInt()
          val _tmpSavingsPct: Int
          _tmpSavingsPct = _stmt.getLong(_columnIndexOfSavingsPct).toInt()
          _result = BudgetSettingsEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpNeedsPct,_tmpWantsPct,_tmpSavingsPct)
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
   * Returns the row id of the written row. For an entity with id 0, this is the id SQLite has just
   * assigned.
   */
  public override suspend fun insert(settings: BudgetSettingsEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfBudgetSettingsEntity.insertAndReturnId(_connection, settings)
    _result
  }

  /**
   * Writes every column of the entity to the row with the same id, inside a write transaction.
   */
  public override suspend fun update(settings: BudgetSettingsEntity) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfBudgetSettingsEntity.handle(_connection, settings)
    }
  }

  /**
   * Returns this user's rows whose isSynced is 0. The list is empty when every row is synced or
   * the user has no row.
   */
  public override suspend fun getUnsyncedByUser(userId: String): List<BudgetSettingsEntity> {
    val _sql: String = "SELECT * FROM budget_settings WHERE userId = ? AND isSynced = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfNeedsPct: Int = getColumnIndexOrThrow(_stmt, "needsPct")
        val _columnIndexOfWantsPct: Int = getColumnIndexOrThrow(_stmt, "wantsPct")
        val _columnIndexOfSavingsPct: Int = getColumnIndexOrThrow(_stmt, "savingsPct")
        val _result: MutableList<BudgetSettingsEntity> = mutableListOf()
        // Every matching row becomes one list entry, so several unsynced rows for one user all
        // appear here.
        while (_stmt.step()) {
          val _item: BudgetSettingsEntity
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
          val _tmpNeedsPct: Int
          _tmpNeedsPct = _stmt.getLong(_columnIndexOfNeedsPct).toInt()
          val _tmpWantsPct: Int
          _tmpWantsPct = _stmt.getLong(_columnIndexOfWantsPct).toInt()
          val _tmpSavingsPct: Int
          _tmpSavingsPct = _stmt.getLong(_columnIndexOfSavingsPct).toInt()
          _item = BudgetSettingsEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpIsSynced,_tmpNeedsPct,_tmpWantsPct,_tmpSavingsPct)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets isSynced only when both id and userId match, so another user's row with that id stays
   * unchanged. No match is a silent no-op.
   */
  public override suspend fun markSynced(id: Long, userId: String) {
    val _sql: String = "UPDATE budget_settings SET isSynced = 1 WHERE id = ? AND userId = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        // step runs the UPDATE; no result is read from it.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every settings row of this user. Other users' rows are left untouched, and no matching
   * rows is not an error.
   */
  public override suspend fun deleteByUser(userId: String) {
    val _sql: String = "DELETE FROM budget_settings WHERE userId = ?"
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

  public companion object {
    /**
     * Empty because every column maps to a Long, Int, Boolean or String, which need no type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
