/*
 * Room table of paired desktops; desktopId alone is the primary key, so each desktop has at most
 * one row.
 */
package com.velmevio.mobile.data.db

import androidx.room.Entity

@Entity(tableName = "connect_paired_device", primaryKeys = ["desktopId"])
data class ConnectPairedDeviceEntity(
    val desktopId: String,
    val name: String,
    val spkiSha256Base64: String,
    val endpointsJson: String,
    val protocolVersion: String,
    val pairedAtUtcMs: Long,
    val lastSeenAtUtcMs: Long,
)
