/*
 * Room DAO for the profile table: a Flow of all profiles sorted by name, lookup by id, insert,
 * update and delete by id.
 */
package com.velmevio.mobile.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileDao {
    /**
     * COLLATE NOCASE sorts names regardless of ASCII letter case.
     */
    @Query("SELECT * FROM profile ORDER BY name COLLATE NOCASE ASC")
    fun observeAll(): Flow<List<ProfileEntity>>

    @Query("SELECT * FROM profile WHERE id = :id")
    suspend fun find(id: String): ProfileEntity?

    @Insert
    suspend fun insert(row: ProfileEntity)

    /** Returns rows affected. */
    @Update
    suspend fun update(row: ProfileEntity): Int

    @Query("DELETE FROM profile WHERE id = :id")
    suspend fun delete(id: String): Int
}
