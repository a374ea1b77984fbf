/*
 * Keeps per-user places with pinned ones listed first. It offers deletes by entity, by id with or
 * without the owner check, per user and for all users, along with the isSynced upload flags and a
 * transactional bulk replace.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.example.data.model.PlaceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaceDao {
    /**
     * Pinned places first (1 sorts before 0 under DESC), then by name within each group.
     */
    @Query("SELECT * FROM places WHERE userId = :userId ORDER BY isPinned DESC, name ASC")
    fun getPlacesByUser(userId: String): Flow<List<PlaceEntity>>

    /**
     * All users' places, newest first, unlike the per-user query sorted by pin and name.
     */
    @Query("SELECT * FROM places ORDER BY id DESC")
    fun getAllPlaces(): Flow<List<PlaceEntity>>

    /**
     * Returns null when the id exists but belongs to another user, the same as when the id does
     * not exist.
     */
    @Query("SELECT * FROM places WHERE id = :id AND userId = :userId LIMIT 1")
    suspend fun getByIdForUser(id: Long, userId: String): PlaceEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(place: PlaceEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(places: List<PlaceEntity>)

    @Update
    suspend fun update(place: PlaceEntity)

    @Delete
    suspend fun delete(place: PlaceEntity)

    @Query("DELETE FROM places WHERE id = :id AND userId = :userId")
    suspend fun deleteByIdForUser(id: Long, userId: String)

    @Query("DELETE FROM places WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("SELECT * FROM places WHERE userId = :userId AND isSynced = 0")
    suspend fun getUnsyncedByUser(userId: String): List<PlaceEntity>

    @Query("UPDATE places SET isSynced = 1 WHERE id = :id AND userId = :userId")
    suspend fun markSynced(id: Long, userId: String)

    @Query("DELETE FROM places WHERE userId = :userId")
    suspend fun deleteByUser(userId: String)

    @Query("DELETE FROM places")
    suspend fun deleteAll()

    /**
     * Runs as one transaction: if insertAll fails, the user's old places are restored, and an
     * empty list simply clears them.
     */
    @Transaction
    suspend fun replaceForUser(userId: String, places: List<PlaceEntity>) {
        deleteByUser(userId)
        insertAll(places)
    }

    @Query("SELECT COUNT(*) FROM places WHERE userId = :userId")
    suspend fun getCountByUser(userId: String): Int
}
