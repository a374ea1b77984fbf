/*
 * Gives per-user and all-user access to categories, tracks sync through isSynced, and offers a
 * transactional replaceForUser that swaps one user's whole category set for a new list.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.example.data.model.CategoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    /**
     * Booleans are stored as 0 and 1, so expense rows (isIncome 0) come before income rows, each
     * group sorted by name: Food expense, Salary income and Bills expense list as Bills, Food,
     * Salary.
     */
    @Query("SELECT * FROM categories WHERE userId = :userId ORDER BY isIncome ASC, name ASC")
    fun getCategoriesByUser(userId: String): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM categories ORDER BY id ASC")
    fun getAllCategories(): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM categories WHERE id = :id AND userId = :userId LIMIT 1")
    suspend fun getByIdForUser(id: Long, userId: String): CategoryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(category: CategoryEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(categories: List<CategoryEntity>)

    @Update
    suspend fun update(category: CategoryEntity)

    @Delete
    suspend fun delete(category: CategoryEntity)

    /**
     * Scoped by user, unlike deleteById below, which removes the row whoever owns it.
     */
    @Query("DELETE FROM categories WHERE id = :id AND userId = :userId")
    suspend fun deleteByIdForUser(id: Long, userId: String)

    @Query("DELETE FROM categories WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("SELECT * FROM categories WHERE userId = :userId AND isSynced = 0")
    suspend fun getUnsyncedByUser(userId: String): List<CategoryEntity>

    @Query("UPDATE categories SET isSynced = 1 WHERE id = :id AND userId = :userId")
    suspend fun markSynced(id: Long, userId: String)

    @Query("DELETE FROM categories WHERE userId = :userId")
    suspend fun deleteByUser(userId: String)

    @Query("DELETE FROM categories")
    suspend fun deleteAll()

    /**
     * Both steps run in one transaction, so if insertAll throws, the deleted rows come back; an
     * empty list leaves the user with no categories.
     */
    @Transaction
    suspend fun replaceForUser(userId: String, categories: List<CategoryEntity>) {
        deleteByUser(userId)
        insertAll(categories)
    }

    @Query("SELECT COUNT(*) FROM categories WHERE userId = :userId")
    suspend fun getCountByUser(userId: String): Int
}
