/*
 * Holds one cached orientation reading per media item, together with the item's modification time
 * and size, plus the reader version and read time.
 */
package com.velmevio.mobile.data.db

import androidx.room.Entity
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.Orientation

/**
 * The composite key allows one row per volume, kind and mediaId, so an upsert replaces the earlier
 * reading.
 */
@Entity(tableName = "orientation_cache", primaryKeys = ["volume", "kind", "mediaId"])
data class OrientationCacheEntity(
    val volume: String,
    val kind: MediaKind,
    val mediaId: Long,
    val dateModifiedMs: Long,
    val sizeBytes: Long,
    val width: Int?,
    val height: Int?,
    val rotation: Int?,
    val orientation: Orientation,
    // Versão do leitor que produziu esta linha.
    val readerVersion: Int,
    val readAt: Long,
)
