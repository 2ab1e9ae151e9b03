/*
 * Keeps one location result per media item, keyed by volume, kind and mediaId together.
 * dateModifiedMs, sizeBytes and readerVersion are stored beside the status and both codes, and
 * either code may be null.
 */
package com.velmevio.mobile.data.db

import androidx.room.Entity
import com.velmevio.mobile.domain.media.LocationStatus
import com.velmevio.mobile.domain.media.MediaKind

/** Zapamiętany wynik odczytu lokalizacji dla elementu multimedialnego. */
@Entity(
    tableName = "media_location",
    primaryKeys = ["volume", "kind", "mediaId"]
)
data class MediaLocationEntity(
    val volume: String,
    val kind: MediaKind,
    val mediaId: Long,
    val dateModifiedMs: Long,
    val sizeBytes: Long,
    val status: LocationStatus,
    val stateCode: String?,
    val countryCode: String?,
    val readerVersion: Int,
    val updatedAtMs: Long
)
