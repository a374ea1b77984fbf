/*
 * Keeps one settings row per user in budget_settings, readable as a live Flow or as a one-shot
 * suspend read, and tracks upload state through isSynced: getUnsyncedByUser collects pending rows
 * and markSynced sets each one to 1.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.BudgetSettingsEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BudgetSettingsDao {
    /**
     * Emits null while the user has no row, and Room re-runs the query and emits again whenever
     * the table changes.
     */
    @Query("SELECT * FROM budget_settings WHERE userId = :userId LIMIT 1")
    fun getByUser(userId: String): Flow<BudgetSettingsEntity?>

    @Query("SELECT * FROM budget_settings WHERE userId = :userId LIMIT 1")
    suspend fun getByUserOnce(userId: String): BudgetSettingsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(settings: BudgetSettingsEntity): Long

    @Update
    suspend fun update(settings: BudgetSettingsEntity)

    @Query("SELECT * FROM budget_settings WHERE userId = :userId AND isSynced = 0")
    suspend fun getUnsyncedByUser(userId: String): List<BudgetSettingsEntity>

    @Query("UPDATE budget_settings SET isSynced = 1 WHERE id = :id AND userId = :userId")
    suspend fun markSynced(id: Long, userId: String)

    @Query("DELETE FROM budget_settings WHERE userId = :userId")
    suspend fun deleteByUser(userId: String)
}
