package com.velmevio.mobile.data.db

import androidx.room.Entity
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.Orientation

/**
 * A user's manual orientation choice for one media item.
 */
@Entity(tableName = "orientation_override", primaryKeys = ["volume", "kind", "mediaId"])
data class OrientationOverrideEntity(
    val volume: String,
    val kind: MediaKind,
    val mediaId: Long,
    val orientation: Orientation,
    val updatedAt: Long,
)
