/*
 * Declares Room queries over the transactions table: inserts, updates, deletes, lookups, counts
 * and sync bookkeeping, most of them scoped by userId. Several list and count queries share one
 * visibility filter, which keeps rows with no linked advance, or rows with an empty link marked as
 * settlements. Flow-returning queries re-emit when the table changes, and suspend ones return a
 * single result.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.example.data.model.TransactionEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {
    @Insert
    suspend fun insert(transaction: TransactionEntity): Long

    @Insert
    suspend fun insertAll(transactions: List<TransactionEntity>)

    @Update
    suspend fun update(transaction: TransactionEntity)

    @Update
    suspend fun updateAll(transactions: List<TransactionEntity>)

    @Delete
    suspend fun delete(transaction: TransactionEntity)

    /**
     * Deletes the row whatever its owner. deleteByIdForUser also requires a matching userId, so
     * for another user's row it deletes nothing.
     */
    @Query("DELETE FROM transactions WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM transactions WHERE id = :id AND userId = :userId")
    suspend fun deleteByIdForUser(id: Long, userId: String)

    @Query("DELETE FROM transactions WHERE userId = :userId")
    suspend fun deleteByUser(userId: String)

    /**
     * Empties the table for every user.
     */
    @Query("DELETE FROM transactions")
    suspend fun deleteAll()

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM transactions WHERE id = :id")
    suspend fun getById(id: Long): TransactionEntity?

    @Query("SELECT * FROM transactions WHERE id = :id AND userId = :userId")
    suspend fun getByIdForUser(id: Long, userId: String): TransactionEntity?

    @Query("SELECT * FROM transactions ORDER BY timestamp DESC")
    fun getAllTransactions(): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions WHERE userId = :userId ORDER BY timestamp DESC")
    fun getTransactionsByUser(userId: String): Flow<List<TransactionEntity>>

    /**
     * Visibility filter: a row is kept if linkedAdvanceUuid is NULL, or if it is '' and either
     * place is 'Settlement' or item starts with 'Settlement for:'. For example, linkedAdvanceUuid
     * '' with item 'Settlement for: rent' is kept, while 'abc' hides the row. Rows with equal
     * timestamps are ordered by id, newest id first.
     */
    @Query("""
        SELECT * FROM transactions
        WHERE userId = :userId
        AND (
            linkedAdvanceUuid IS NULL
            OR
            (linkedAdvanceUuid = '' AND (place = 'Settlement' OR item LIKE 'Settlement for:%'))
        )
        ORDER BY timestamp DESC, id DESC
    """)
    suspend fun getTransactionsListByUser(userId: String): List<TransactionEntity>

    /**
     * The timestamp is read as milliseconds, divided by 1000 into seconds, and converted to local
     * time before its year and month are compared. The month is zero-padded, so month 3 matches
     * '03'. This query does not filter by user.
     */
    @Query("""
        SELECT * FROM transactions
        WHERE strftime('%Y', datetime(timestamp / 1000, 'unixepoch', 'localtime')) = CAST(:year AS TEXT)
        AND strftime('%m', datetime(timestamp / 1000, 'unixepoch', 'localtime')) = printf('%02d', :month)
        AND (
            linkedAdvanceUuid IS NULL
            OR
            (linkedAdvanceUuid = '' AND (place = 'Settlement' OR item LIKE 'Settlement for:%'))
        )
        ORDER BY timestamp DESC
    """)
    fun getTransactionsByMonth(year: Int, month: Int): Flow<List<TransactionEntity>>

    /**
     * Counts every row, including rows hidden by the visibility filter.
     */
    @Query("SELECT COUNT(*) FROM transactions")
    suspend fun getCount(): Int

    @Query("SELECT COUNT(*) FROM transactions WHERE userId = :userId")
    suspend fun getCountByUser(userId: String): Int

    @Query("SELECT * FROM transactions WHERE hashtag = :tag ORDER BY timestamp DESC")
    fun getTransactionsByHashtag(tag: String): Flow<List<TransactionEntity>>

    /**
     * Returns the rows whose link equals this advance uuid. These rows fall outside the visibility
     * filter unless the uuid is empty.
     */
    @Query("SELECT * FROM transactions WHERE linkedAdvanceUuid = :advanceUuid ORDER BY timestamp DESC")
    suspend fun getSettlementsForAdvance(advanceUuid: String): List<TransactionEntity>

    /**
     * LIMIT 1 returns a single row even if several rows share the uuid.
     */
    @Query("SELECT * FROM transactions WHERE uuid = :uuid LIMIT 1")
    suspend fun getByUuid(uuid: String): TransactionEntity?

    @Query("SELECT * FROM transactions WHERE userId = :userId AND isSynced = 0")
    suspend fun getUnsyncedTransactions(userId: String): List<TransactionEntity>

    @Query("UPDATE transactions SET isSynced = 1 WHERE id = :id")
    suspend fun markSynced(id: Long)

    @Query("UPDATE transactions SET timestamp = :timestamp WHERE id = :id")
    suspend fun updateTimestamp(id: Long, timestamp: Long)

    /**
     * Moves every row owned by guestUserId to targetUserId. It resets isSynced to 0, so the moved
     * rows show up in getUnsyncedTransactions. It returns the number of rows changed, and
     * guestUserId defaults to "local_guest".
     */
    @Query("""
        UPDATE transactions
        SET userId = :targetUserId, isSynced = 0
        WHERE userId = :guestUserId
    """)
    suspend fun migrateGuestTransactions(
        targetUserId: String,
        guestUserId: String = "local_guest"
    ): Int

    @Query("""
        SELECT COUNT(*) FROM transactions
        WHERE userId = :userId
        AND (
            linkedAdvanceUuid IS NULL
            OR
            (linkedAdvanceUuid = '' AND (place = 'Settlement' OR item LIKE 'Settlement for:%'))
        )
    """)
    /**
     * Applies the same filter as getTransactionsListByUser, so the count equals the size of that
     * list for the same user.
     */
    suspend fun getVisibleCountByUser(userId: String): Int
}
