/*
 * Reads and writes two Room tables, the cached orientation readings and the orientation overrides.
 * Both tables have single-item and batch lookups scoped to one volume and kind, plus upserts. Only
 * overrides can be deleted.
 */
package com.velmevio.mobile.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.velmevio.mobile.domain.media.MediaKind

@Dao
interface OrientationDao {
    @Query(
        """SELECT * FROM orientation_cache WHERE volume = :volume
           AND kind = :kind AND mediaId IN (:mediaIds)""",
    )
    /**
     * Returns only the ids that have a row, in no guaranteed order, so callers must match the
     * results by mediaId. An empty id list returns nothing. Very long lists can exceed SQLite's
     * limit on bound parameters.
     */
    suspend fun findCaches(volume: String, kind: MediaKind, mediaIds: List<Long>): List<OrientationCacheEntity>

    /**
     * Returns null when the item has no cached row.
     */
    @Query("""SELECT * FROM orientation_cache WHERE volume = :volume AND kind = :kind AND mediaId = :mediaId""")
    suspend fun findCache(volume: String, kind: MediaKind, mediaId: Long): OrientationCacheEntity?

    @Upsert
    suspend fun upsertCache(rows: List<OrientationCacheEntity>)

    @Query(
        """SELECT * FROM orientation_override WHERE volume = :volume
           AND kind = :kind AND mediaId IN (:mediaIds)""",
    )
    /**
     * Like findCaches, missing ids are simply absent from the result, and the order is not
     * guaranteed.
     */
    suspend fun findOverrides(volume: String, kind: MediaKind, mediaIds: List<Long>): List<OrientationOverrideEntity>

    @Query("""SELECT * FROM orientation_override WHERE volume = :volume AND kind = :kind AND mediaId = :mediaId""")
    suspend fun findOverride(volume: String, kind: MediaKind, mediaId: Long): OrientationOverrideEntity?

    @Upsert
    suspend fun upsertOverride(row: OrientationOverrideEntity)

    /**
     * Deleting an override that does not exist does nothing.
     */
    @Query("""DELETE FROM orientation_override WHERE volume = :volume AND kind = :kind AND mediaId = :mediaId""")
    suspend fun deleteOverride(volume: String, kind: MediaKind, mediaId: Long)
}
