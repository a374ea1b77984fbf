/*
 * Stores per-user rows linking categories to budgets, with live and one-shot reads,
 * REPLACE-on-conflict inserts, a row count and the same getUnsyncedByUser/markSynced pair the
 * other DAOs use for upload tracking.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.CategoryBudgetMappingEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryBudgetMappingDao {
    @Query("SELECT * FROM category_budget_mapping WHERE userId = :userId")
    fun getAllByUser(userId: String): Flow<List<CategoryBudgetMappingEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(mapping: CategoryBudgetMappingEntity): Long

    /**
     * A mapping whose primary key already exists overwrites the stored row instead of failing, so
     * re-inserting rows that are already present does not throw.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(mappings: List<CategoryBudgetMappingEntity>)

    @Update
    suspend fun update(mapping: CategoryBudgetMappingEntity)

    @Query("SELECT * FROM category_budget_mapping WHERE userId = :userId AND isSynced = 0")
    suspend fun getUnsyncedByUser(userId: String): List<CategoryBudgetMappingEntity>

    /**
     * The userId filter means an id owned by another user matches no row, so nothing changes.
     */
    @Query("UPDATE category_budget_mapping SET isSynced = 1 WHERE id = :id AND userId = :userId")
    suspend fun markSynced(id: Long, userId: String)

    @Query("DELETE FROM category_budget_mapping WHERE userId = :userId")
    suspend fun deleteByUser(userId: String)

    @Query("SELECT * FROM category_budget_mapping WHERE userId = :userId")
    suspend fun getAllByUserOnce(userId: String): List<CategoryBudgetMappingEntity>

    @Query("SELECT COUNT(*) FROM category_budget_mapping WHERE userId = :userId")
    suspend fun getCountByUser(userId: String): Int
}
