/*
 * Declares the suspending queries on media_location: a bulk upsert, plus a lookup and a delete
 * that both match one volume and kind and a list of mediaIds.
 */
package com.velmevio.mobile.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velmevio.mobile.domain.media.MediaKind

@Dao
interface MediaLocationDao {
    /**
     * A row whose volume, kind and mediaId key already exists is replaced whole rather than
     * rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(rows: List<MediaLocationEntity>)

    /** Wiersze dla danego volume+kind i podanych mediaId. */
    @Query(
        "SELECT * FROM media_location WHERE volume = :volume AND kind = :kind AND mediaId IN (:mediaIds)"
    )
    suspend fun findAll(
        volume: String,
        kind: MediaKind,
        mediaIds: List<Long>
    ): List<MediaLocationEntity>

    /** Usuwa wiersze dla danego volume+kind i podanych mediaId. */
    @Query("DELETE FROM media_location WHERE volume = :volume AND kind = :kind AND mediaId IN (:mediaIds)")
    suspend fun delete(volume: String, kind: MediaKind, mediaIds: List<Long>)
}
