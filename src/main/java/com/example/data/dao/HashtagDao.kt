/*
 * Manages per-user hashtags sorted by name, with lookup by id or by exact name, deletes scoped by
 * id, name, user or the whole table, isSynced tracking for upload, and a transactional
 * replaceForUser.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.example.data.model.HashtagEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface HashtagDao {
    @Query("SELECT * FROM hashtags WHERE userId = :userId ORDER BY name ASC")
    fun getHashtagsByUser(userId: String): Flow<List<HashtagEntity>>

    @Query("SELECT * FROM hashtags ORDER BY id ASC")
    fun getAllHashtags(): Flow<List<HashtagEntity>>

    @Query("SELECT * FROM hashtags WHERE id = :id AND userId = :userId LIMIT 1")
    suspend fun getByIdForUser(id: Long, userId: String): HashtagEntity?

    @Query("SELECT * FROM hashtags WHERE name = :name AND userId = :userId LIMIT 1")
    suspend fun getByNameForUser(name: String, userId: String): HashtagEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(hashtag: HashtagEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(hashtags: List<HashtagEntity>)

    @Update
    suspend fun update(hashtag: HashtagEntity)

    @Delete
    suspend fun delete(hashtag: HashtagEntity)

    @Query("DELETE FROM hashtags WHERE id = :id AND userId = :userId")
    suspend fun deleteByIdForUser(id: Long, userId: String)

    @Query("DELETE FROM hashtags WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Takes userId before name, the reverse of getByNameForUser, so positional calls must follow
     * each method's own parameter order.
     */
    @Query("DELETE FROM hashtags WHERE userId = :userId AND name = :name")
    suspend fun deleteByName(userId: String, name: String)

    /**
     * Room stores the Boolean as 0 or 1, so isSynced = 0 selects rows that markSynced has not yet
     * flagged.
     */
    @Query("SELECT * FROM hashtags WHERE userId = :userId AND isSynced = 0")
    suspend fun getUnsyncedByUser(userId: String): List<HashtagEntity>

    @Query("UPDATE hashtags SET isSynced = 1 WHERE id = :id AND userId = :userId")
    suspend fun markSynced(id: Long, userId: String)

    @Query("DELETE FROM hashtags WHERE userId = :userId")
    suspend fun deleteByUser(userId: String)

    /**
     * Clears every user's hashtags, not just one user's; deleteByUser is the per-user form.
     */
    @Query("DELETE FROM hashtags")
    suspend fun deleteAll()

    /**
     * Delete then insert run in one transaction: a failure in insertAll rolls back the delete, so
     * the user keeps the old hashtags rather than ending up with none.
     */
    @Transaction
    suspend fun replaceForUser(userId: String, hashtags: List<HashtagEntity>) {
        deleteByUser(userId)
        insertAll(hashtags)
    }

    @Query("SELECT COUNT(*) FROM hashtags WHERE userId = :userId")
    suspend fun getCountByUser(userId: String): Int
}
