/*
 * Defines the Room table of files tracked per connect session, one row per file, holding media
 * store identity, source size and modification stamps, transfer progress and hashes.
 */
package com.velmevio.mobile.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Key is (sessionId, fileId), so fileIds may repeat across sessions; deleting a session row
 * deletes its files.
 */
@Entity(
    tableName = "connect_file",
    primaryKeys = ["sessionId", "fileId"],
    foreignKeys = [ForeignKey(ConnectSessionEntity::class, ["sessionId"], ["sessionId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("sessionId")],
)
data class ConnectFileEntity(
    val sessionId: String,
    val fileId: String,
    val mediaVolume: String,
    val mediaKind: String,
    val mediaId: Long,
    val uriString: String,
    val name: String,
    val sizeBytes: Long,
    val sourceDateModifiedMs: Long,
    val sourceSizeBytes: Long,
    val sourceGenerationModified: Long,
    val confirmedOffset: Long,
    val transferState: String,
    val importState: String?,
    val clientSha256: String?,
    val verifiedSha256: String?,
    val failureReason: String?,
    val destinationRef: String?,
    val deletionEligible: Boolean,
    val updatedAtUtcMs: Long,
)
