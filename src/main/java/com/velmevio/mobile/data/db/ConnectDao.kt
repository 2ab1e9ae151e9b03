/*
 * Room data access for the connect tables: paired desktops, transfer sessions and their per-file
 * rows. The list reads of devices and sessions return Flows that emit again whenever their table
 * changes, while lookups and writes are suspend functions. A file row is written whole by
 * insertFiles, then updated in place: updateFileProgress changes its progress columns and
 * updateFileResult its outcome columns.
 */
package com.velmevio.mobile.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ConnectDao {
    @Query("SELECT * FROM connect_paired_device ORDER BY pairedAtUtcMs DESC")
    fun getAllPairedDevices(): Flow<List<ConnectPairedDeviceEntity>>

    /**
     * Returns null when no device has that desktopId. desktopId is the primary key, so there is
     * never more than one match.
     */
    @Query("SELECT * FROM connect_paired_device WHERE desktopId = :desktopId LIMIT 1")
    suspend fun getPairedDevice(desktopId: String): ConnectPairedDeviceEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdatePairedDevice(device: ConnectPairedDeviceEntity)

    /**
     * Deleting an unknown desktopId affects no rows and raises no error.
     */
    @Query("DELETE FROM connect_paired_device WHERE desktopId = :desktopId")
    suspend fun deletePairedDevice(desktopId: String)
    
    /**
     * Updates zero rows, silently, when the desktopId is not stored.
     */
    @Query("UPDATE connect_paired_device SET lastSeenAtUtcMs = :lastSeenAtUtcMs WHERE desktopId = :desktopId")
    suspend fun updateDeviceLastSeen(desktopId: String, lastSeenAtUtcMs: Long)

    @Query("UPDATE connect_paired_device SET name = :name WHERE desktopId = :desktopId")
    suspend fun updateDeviceName(desktopId: String, name: String)

    @Query("SELECT * FROM connect_session ORDER BY createdAtUtcMs DESC")
    fun getAllSessions(): Flow<List<ConnectSessionEntity>>

    @Query("SELECT * FROM connect_session WHERE sessionId = :sessionId LIMIT 1")
    suspend fun getSession(sessionId: String): ConnectSessionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSession(session: ConnectSessionEntity)

    /**
     * state is free text, so callers must pass the same spelling that readers compare against.
     */
    @Query("UPDATE connect_session SET state = :state, updatedAtUtcMs = :updatedAtUtcMs WHERE sessionId = :sessionId")
    suspend fun updateSessionState(sessionId: String, state: String, updatedAtUtcMs: Long)

    /**
     * There is no ORDER BY, so file order is whatever SQLite returns. The Flow re-emits on every
     * write to connect_file, including each progress update.
     */
    @Query("SELECT * FROM connect_file WHERE sessionId = :sessionId")
    fun getFilesForSession(sessionId: String): Flow<List<ConnectFileEntity>>

    /**
     * A one-shot snapshot of the same rows, for code that does not observe later changes.
     */
    @Query("SELECT * FROM connect_file WHERE sessionId = :sessionId")
    suspend fun getFilesForSessionList(sessionId: String): List<ConnectFileEntity>

    /**
     * Returns null when the pair is absent. The composite primary key allows at most one match.
     */
    @Query("SELECT * FROM connect_file WHERE sessionId = :sessionId AND fileId = :fileId LIMIT 1")
    suspend fun getFile(sessionId: String, fileId: String): ConnectFileEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFiles(files: List<ConnectFileEntity>)

    /**
     * Changes only the offset, the transfer state and the timestamp, leaving the import and result
     * columns as they were.
     */
    @Query("UPDATE connect_file SET confirmedOffset = :confirmedOffset, transferState = :transferState, updatedAtUtcMs = :updatedAtUtcMs WHERE sessionId = :sessionId AND fileId = :fileId")
    suspend fun updateFileProgress(sessionId: String, fileId: String, confirmedOffset: Long, transferState: String, updatedAtUtcMs: Long)

    /**
     * Overwrites every result column at once, so a null argument clears any stored value.
     * deletionEligible is stored as 0 or 1 in its INTEGER column.
     */
    @Query("UPDATE connect_file SET transferState = :transferState, importState = :importState, verifiedSha256 = :verifiedSha256, destinationRef = :destinationRef, deletionEligible = :deletionEligible, failureReason = :failureReason, updatedAtUtcMs = :updatedAtUtcMs WHERE sessionId = :sessionId AND fileId = :fileId")
    suspend fun updateFileResult(sessionId: String, fileId: String, transferState: String, importState: String?, verifiedSha256: String?, destinationRef: String?, deletionEligible: Boolean, failureReason: String?, updatedAtUtcMs: Long)
}
