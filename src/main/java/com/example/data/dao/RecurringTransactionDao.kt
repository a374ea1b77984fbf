/*
 * Stores recurring transaction rules per user. They can be read live in id order, or once as the
 * enabled subset from getEnabledRecurring. The DAO also has the same isSynced tracking, scoped and
 * unscoped deletes and transactional replaceForUser as the other DAOs.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.example.data.model.RecurringTransactionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RecurringTransactionDao {
    @Query("SELECT * FROM recurring_transactions WHERE userId = :userId ORDER BY id ASC")
    fun getRecurringByUser(userId: String): Flow<List<RecurringTransactionEntity>>

    @Query("SELECT * FROM recurring_transactions ORDER BY id ASC")
    fun getAllRecurring(): Flow<List<RecurringTransactionEntity>>

    /**
     * Looks up by id alone, so it can return a rule owned by any user; getByIdForUser adds the
     * owner check.
     */
    @Query("SELECT * FROM recurring_transactions WHERE id = :id")
    suspend fun getById(id: Long): RecurringTransactionEntity?

    @Query("SELECT * FROM recurring_transactions WHERE id = :id AND userId = :userId LIMIT 1")
    suspend fun getByIdForUser(id: Long, userId: String): RecurringTransactionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: RecurringTransactionEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<RecurringTransactionEntity>)

    @Update
    suspend fun update(item: RecurringTransactionEntity)

    @Query("DELETE FROM recurring_transactions WHERE id = :id AND userId = :userId")
    suspend fun deleteByIdForUser(id: Long, userId: String)

    @Query("DELETE FROM recurring_transactions WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * One-shot read of one user's rules with isEnabled 1, in no set order because the query has no
     * ORDER BY; disabled rules stay in the table.
     */
    @Query("SELECT * FROM recurring_transactions WHERE userId = :userId AND isEnabled = 1")
    suspend fun getEnabledRecurring(userId: String): List<RecurringTransactionEntity>

    @Query("SELECT * FROM recurring_transactions WHERE userId = :userId AND isSynced = 0")
    suspend fun getUnsyncedByUser(userId: String): List<RecurringTransactionEntity>

    /**
     * Updates only a row matching both id and user; a mismatch updates zero rows without any
     * error.
     */
    @Query("UPDATE recurring_transactions SET isSynced = 1 WHERE id = :id AND userId = :userId")
    suspend fun markSynced(id: Long, userId: String)

    @Query("DELETE FROM recurring_transactions WHERE userId = :userId")
    suspend fun deleteByUser(userId: String)

    @Query("DELETE FROM recurring_transactions")
    suspend fun deleteAll()

    /**
     * The delete and insert share one transaction, so a failed insertAll leaves the previous rules
     * in place.
     */
    @Transaction
    suspend fun replaceForUser(userId: String, items: List<RecurringTransactionEntity>) {
        deleteByUser(userId)
        insertAll(items)
    }

    @Query("SELECT COUNT(*) FROM recurring_transactions WHERE userId = :userId")
    suspend fun getCountByUser(userId: String): Int
}
