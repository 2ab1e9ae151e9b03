/*
 * Room table of connect sessions keyed by sessionId; file rows reference it and are removed with
 * it by cascade.
 */
package com.velmevio.mobile.data.db

import androidx.room.Entity

@Entity(tableName = "connect_session", primaryKeys = ["sessionId"])
data class ConnectSessionEntity(
    val sessionId: String,
    val desktopId: String,
    val profileId: String,
    val state: String,
    val totalFiles: Int,
    val totalBytes: Long,
    val createdAtUtcMs: Long,
    val updatedAtUtcMs: Long,
)
