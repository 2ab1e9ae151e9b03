/*
 * Room row for one media item inside an organize operation, linked to OperationEntity by
 * operation_id. OperationDao upserts these rows, updates their state and reason fields, and
 * queries them by operation, state, destination path and new media reference.
 */
package com.velmevio.mobile.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.organize.ItemState

/**
 * Because of the composite key, a given volume, kind and media id can appear at most once per
 * operation.
 */
@Entity(
    tableName = "organize_operation_items",
    primaryKeys = ["operation_id", "volume", "kind", "media_id"],
)
/**
 * The new_* reference is nullable, and OperationDao's distinctNewRefs reads it only when all three
 * columns are set. The reason fields and the two source metadata fields are nullable too.
 */
data class OperationItemEntity(
    @ColumnInfo(name = "operation_id") val operationId: String,
    val volume: String,
    val kind: MediaKind,
    @ColumnInfo(name = "media_id") val mediaId: Long,
    @ColumnInfo(name = "source_relative_path") val sourceRelativePath: String,
    @ColumnInfo(name = "source_name") val sourceName: String,
    @ColumnInfo(name = "target_volume") val targetVolume: String,
    @ColumnInfo(name = "target_relative_path") val targetRelativePath: String,
    @ColumnInfo(name = "target_name") val targetName: String,
    val state: ItemState,
    @ColumnInfo(name = "reason_kind") val reasonKind: ReasonKind?,
    @ColumnInfo(name = "reason_code") val reasonCode: String?,
    @ColumnInfo(name = "reason_message") val reasonMessage: String?,
    @ColumnInfo(name = "new_volume") val newVolume: String?,
    @ColumnInfo(name = "new_kind") val newKind: MediaKind?,
    @ColumnInfo(name = "new_media_id") val newMediaId: Long?,
    @ColumnInfo(name = "updated_at_ms") val updatedAtMs: Long,
    @ColumnInfo(name = "source_size_bytes") val sourceSizeBytes: Long? = null,
    @ColumnInfo(name = "source_date_modified_ms") val sourceDateModifiedMs: Long? = null,
)
