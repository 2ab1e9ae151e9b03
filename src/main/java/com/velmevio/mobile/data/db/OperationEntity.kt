/*
 * Room row for one organize operation, keyed by a string id, holding creation milliseconds and its
 * ConflictPolicy.
 */
package com.velmevio.mobile.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.velmevio.mobile.domain.organize.ConflictPolicy

@Entity(tableName = "organize_operations")
data class OperationEntity(
  @PrimaryKey val id: String,
  @ColumnInfo(name = "created_at_ms") val createdAtMs: Long,
  val policy: ConflictPolicy,
)
