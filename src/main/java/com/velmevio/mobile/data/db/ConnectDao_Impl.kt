/*
 * Keeps paired desktops, transfer sessions and per-file transfer records in three SQLite tables
 * through Room, and maps their rows to and from entity objects. Inserts go through three insert
 * adapters built once in init and reused on every call. The other writes prepare a statement, bind
 * its values by position, run it and close it, all inside a write transaction. One-shot reads run
 * read-only without a transaction. The three list queries return Flows that re-run whenever their
 * table changes. Reads resolve columns by name, turn stored 0/1 into Booleans and turn SQL NULL
 * into Kotlin null for the optional file fields.
 */
package com.velmevio.mobile.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Holds no per-call state, only the database handle and three insert adapters fixed at
 * construction. Every method therefore reads or writes the database directly, and no result is
 * cached in this class.
 */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
public class ConnectDao_Impl(
  __db: RoomDatabase,
) : ConnectDao {
  /**
   * Every query and write goes through this handle. performSuspending uses it to get a connection,
   * and createFlow also uses it to watch for table changes.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insertOrUpdatePairedDevice. Its SQL text and bind order are fixed once, so
   * changing the table's columns means changing both createQuery and bind below.
   */
  private val __insertAdapterOfConnectPairedDeviceEntity: EntityInsertAdapter<ConnectPairedDeviceEntity>

  /**
   * Used only by insertSession, which writes one session row per call.
   */
  private val __insertAdapterOfConnectSessionEntity: EntityInsertAdapter<ConnectSessionEntity>

  /**
   * Used only by insertFiles. It is the only writer that sets every file column, including
   * clientSha256, which neither update method touches.
   */
  private val __insertAdapterOfConnectFileEntity: EntityInsertAdapter<ConnectFileEntity>
  /**
   * Assigns the handle and then builds the adapters. Each adapter's placeholders must line up with
   * its bind calls one for one, because values are bound by position, not by column name.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfConnectPairedDeviceEntity = object : EntityInsertAdapter<ConnectPairedDeviceEntity>() {
      // On a clash with a unique key, SQLite deletes the stored row and inserts this one instead
      // of failing. So inserting a device that is already stored overwrites every column,
      // pairedAtUtcMs included.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `connect_paired_device` (`desktopId`,`name`,`spkiSha256Base64`,`endpointsJson`,`protocolVersion`,`pairedAtUtcMs`,`lastSeenAtUtcMs`) VALUES (?,?,?,?,?,?,?)"

      // Binds seven values to placeholders 1 to 7 in the query's column order. Every field is
      // non-null, so no bindNull branch is needed.
      protected override fun bind(statement: SQLiteStatement, entity: ConnectPairedDeviceEntity) {
        statement.bindText(1, entity.desktopId)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.spkiSha256Base64)
        statement.bindText(4, entity.endpointsJson)
        statement.bindText(5, entity.protocolVersion)
        statement.bindLong(6, entity.pairedAtUtcMs)
        statement.bindLong(7, entity.lastSeenAtUtcMs)
      }
    }
    this.__insertAdapterOfConnectSessionEntity = object : EntityInsertAdapter<ConnectSessionEntity>() {
      // Re-inserting a session that clashes on a unique key replaces the whole row. State, totals
      // and both timestamps take whatever the passed entity holds.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `connect_session` (`sessionId`,`desktopId`,`profileId`,`state`,`totalFiles`,`totalBytes`,`createdAtUtcMs`,`updatedAtUtcMs`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ConnectSessionEntity) {
        // SQLite placeholders are numbered from 1, so index 1 is the first column named in the
        // query, sessionId.
        statement.bindText(1, entity.sessionId)
        statement.bindText(2, entity.desktopId)
        statement.bindText(3, entity.profileId)
        statement.bindText(4, entity.state)
        // totalFiles is an Int, but SQLite binds integers as 64-bit values, so it is widened to
        // Long here. The session reads narrow it back with toInt.
        statement.bindLong(5, entity.totalFiles.toLong())
        statement.bindLong(6, entity.totalBytes)
        statement.bindLong(7, entity.createdAtUtcMs)
        statement.bindLong(8, entity.updatedAtUtcMs)
      }
    }
    this.__insertAdapterOfConnectFileEntity = object : EntityInsertAdapter<ConnectFileEntity>() {
      // The file insert has twenty placeholders. A replaced row is deleted and inserted again, and
      // the new row can take a different rowid, which can move the file within the rowid-ordered
      // session queries.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `connect_file` (`sessionId`,`fileId`,`mediaVolume`,`mediaKind`,`mediaId`,`uriString`,`name`,`sizeBytes`,`sourceDateModifiedMs`,`sourceSizeBytes`,`sourceGenerationModified`,`confirmedOffset`,`transferState`,`importState`,`clientSha256`,`verifiedSha256`,`failureReason`,`destinationRef`,`deletionEligible`,`updatedAtUtcMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ConnectFileEntity) {
        statement.bindText(1, entity.sessionId)
        statement.bindText(2, entity.fileId)
        statement.bindText(3, entity.mediaVolume)
        statement.bindText(4, entity.mediaKind)
        statement.bindLong(5, entity.mediaId)
        statement.bindText(6, entity.uriString)
        statement.bindText(7, entity.name)
        statement.bindLong(8, entity.sizeBytes)
        statement.bindLong(9, entity.sourceDateModifiedMs)
        statement.bindLong(10, entity.sourceSizeBytes)
        statement.bindLong(11, entity.sourceGenerationModified)
        // confirmedOffset is stored exactly as supplied. Later progress updates overwrite it
        // through updateFileProgress.
        statement.bindLong(12, entity.confirmedOffset)
        statement.bindText(13, entity.transferState)
        // The five optional fields, importState through destinationRef, each get bindNull when
        // absent. The read queries then detect that NULL with isNull and give back null.
        val _tmpImportState: String? = entity.importState
        if (_tmpImportState == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpImportState)
        }
        val _tmpClientSha256: String? = entity.clientSha256
        if (_tmpClientSha256 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpClientSha256)
        }
        val _tmpVerifiedSha256: String? = entity.verifiedSha256
        if (_tmpVerifiedSha256 == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpVerifiedSha256)
        }
        val _tmpFailureReason: String? = entity.failureReason
        if (_tmpFailureReason == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpFailureReason)
        }
        val _tmpDestinationRef: String? = entity.destinationRef
        if (_tmpDestinationRef == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpDestinationRef)
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The reads treat any
        // nonzero value as true.
        val _tmp: Int = if (entity.deletionEligible) 1 else 0
        statement.bindLong(19, _tmp.toLong())
        // updatedAtUtcMs takes the last placeholder, 20, matching its position at the end of the
        // column list.
        statement.bindLong(20, entity.updatedAtUtcMs)
      }
    }
  }

  /**
   * Runs as a write (isReadOnly false) inside a transaction (inTransaction true) and suspends
   * until the row is stored. A clash on a unique key replaces the stored row instead of throwing.
   */
  public override suspend fun insertOrUpdatePairedDevice(device: ConnectPairedDeviceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfConnectPairedDeviceEntity.insert(_connection, device)
  }

  /**
   * Same write path as the device insert, but for one connect_session row. An observer of
   * getAllSessions is re-queried once this commits.
   */
  public override suspend fun insertSession(session: ConnectSessionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfConnectSessionEntity.insert(_connection, session)
  }

  /**
   * The whole list is written in one transaction. If inserting any entity throws, the transaction
   * rolls back and none of the batch is kept. An empty list opens the transaction and writes
   * nothing. New rows get rowids in list order, so inserting [a, b, c] makes getFilesForSession
   * report a, b, c.
   */
  public override suspend fun insertFiles(files: List<ConnectFileEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfConnectFileEntity.insert(_connection, files)
  }

  /**
   * Returns a Flow that runs the query when collected and again after each change to
   * connect_paired_device. Inserts, updateDeviceLastSeen, updateDeviceName and deletePairedDevice
   * all cause a fresh full list. The most recently seen device comes first: devices last seen at
   * 500 and 900 are listed 900, then 500.
   */
  public override fun getAllPairedDevices(): Flow<List<ConnectPairedDeviceEntity>> {
    val _sql: String = "SELECT * FROM connect_paired_device ORDER BY lastSeenAtUtcMs DESC"
    // false means the query is not wrapped in a transaction. The array names the tables whose
    // changes trigger a re-run.
    return createFlow(__db, false, arrayOf("connect_paired_device")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name because SELECT * returns them in table-definition order. A
        // column missing from the table makes this throw instead of reading a wrong value.
        val _columnIndexOfDesktopId: Int = getColumnIndexOrThrow(_stmt, "desktopId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSpkiSha256Base64: Int = getColumnIndexOrThrow(_stmt, "spkiSha256Base64")
        val _columnIndexOfEndpointsJson: Int = getColumnIndexOrThrow(_stmt, "endpointsJson")
        val _columnIndexOfProtocolVersion: Int = getColumnIndexOrThrow(_stmt, "protocolVersion")
        val _columnIndexOfPairedAtUtcMs: Int = getColumnIndexOrThrow(_stmt, "pairedAtUtcMs")
        val _columnIndexOfLastSeenAtUtcMs: Int = getColumnIndexOrThrow(_stmt, "lastSeenAtUtcMs")
        // An empty table yields an empty list, not null.
        val _result: MutableList<ConnectPairedDeviceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ConnectPairedDeviceEntity
          val _tmpDesktopId: String
          _tmpDesktopId = _stmt.getText(_columnIndexOfDesktopId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSpkiSha256Base64: String
          _tmpSpkiSha256Base64 = _stmt.getText(_columnIndexOfSpkiSha256Base64)
          val _tmpEndpointsJson: String
          _tmpEndpointsJson = _stmt.getText(_columnIndexOfEndpointsJson)
          val _tmpProtocolVersion: String
          _tmpProtocolVersion = _stmt.getText(_columnIndexOfProtocolVersion)
          val _tmpPairedAtUtcMs: Long
          _tmpPairedAtUtcMs = _stmt.getLong(_columnIndexOfPairedAtUtcMs)
          val _tmpLastSeenAtUtcMs: Long
          _tmpLastSeenAtUtcMs = _stmt.getLong(_columnIndexOfLastSeenAtUtcMs)
          // Constructor arguments are positional, so their order must match the entity's parameter
          // order, not the order of the columns in the table.
          _item = ConnectPairedDeviceEntity(_tmpDesktopId,_tmpName,_tmpSpkiSha256Base64,_tmpEndpointsJson,_tmpProtocolVersion,_tmpPairedAtUtcMs,_tmpLastSeenAtUtcMs)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read on a read-only connection without a transaction. It steps at most once and
   * returns null when no row has this desktopId. It does not follow later changes.
   */
  public override suspend fun getPairedDevice(desktopId: String): ConnectPairedDeviceEntity? {
    val _sql: String = "SELECT * FROM connect_paired_device WHERE desktopId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The single ? in the WHERE clause is placeholder 1, and desktopId is bound to it before
        // the query runs.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, desktopId)
        val _columnIndexOfDesktopId: Int = getColumnIndexOrThrow(_stmt, "desktopId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSpkiSha256Base64: Int = getColumnIndexOrThrow(_stmt, "spkiSha256Base64")
        val _columnIndexOfEndpointsJson: Int = getColumnIndexOrThrow(_stmt, "endpointsJson")
        val _columnIndexOfProtocolVersion: Int = getColumnIndexOrThrow(_stmt, "protocolVersion")
        val _columnIndexOfPairedAtUtcMs: Int = getColumnIndexOrThrow(_stmt, "pairedAtUtcMs")
        val _columnIndexOfLastSeenAtUtcMs: Int = getColumnIndexOrThrow(_stmt, "lastSeenAtUtcMs")
        val _result: ConnectPairedDeviceEntity?
        if (_stmt.step()) {
          val _tmpDesktopId: String
          _tmpDesktopId = _stmt.getText(_columnIndexOfDesktopId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSpkiSha256Base64: String
          _tmpSpkiSha256Base64 = _stmt.getText(_columnIndexOfSpkiSha256Base64)
          val _tmpEndpointsJson: String
          _tmpEndpointsJson = _stmt.getText(_columnIndexOfEndpointsJson)
          val _tmpProtocolVersion: String
          _tmpProtocolVersion = _stmt.getText(_columnIndexOfProtocolVersion)
          val _tmpPairedAtUtcMs: Long
          _tmpPairedAtUtcMs = _stmt.getLong(_columnIndexOfPairedAtUtcMs)
          val _tmpLastSeenAtUtcMs: Long
          _tmpLastSeenAtUtcMs = _stmt.getLong(_columnIndexOfLastSeenAtUtcMs)
          _result = ConnectPairedDeviceEntity(_tmpDesktopId,_tmpName,_tmpSpkiSha256Base64,_tmpEndpointsJson,_tmpProtocolVersion,_tmpPairedAtUtcMs,_tmpLastSeenAtUtcMs)
        } else {
          // No matching row gives null, not an exception, so callers must handle the absent case.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same lookup pattern as getPairedDevice, applied to connect_session. It returns the first row
   * with this sessionId, or null if there is none. The result is a snapshot that later
   * updateSessionState calls do not change.
   */
  public override suspend fun getSession(sessionId: String): ConnectSessionEntity? {
    val _sql: String = "SELECT * FROM connect_session WHERE sessionId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionId)
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfDesktopId: Int = getColumnIndexOrThrow(_stmt, "desktopId")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfTotalFiles: Int = getColumnIndexOrThrow(_stmt, "totalFiles")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfCreatedAtUtcMs: Int = getColumnIndexOrThrow(_stmt, "createdAtUtcMs")
        val _columnIndexOfUpdatedAtUtcMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtUtcMs")
        // LIMIT 1 means at most one row is read even if several share the sessionId.
        val _result: ConnectSessionEntity?
        if (_stmt.step()) {
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpDesktopId: String
          _tmpDesktopId = _stmt.getText(_columnIndexOfDesktopId)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpTotalFiles: Int
          // The stored 64-bit integer is narrowed with toInt, which keeps only the low 32 bits. A
          // stored 4294967301 (2^32 + 5) would come back as 5. Values bound by the session insert
          // adapter come from an Int, so they round-trip unchanged.
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpCreatedAtUtcMs: Long
          _tmpCreatedAtUtcMs = _stmt.getLong(_columnIndexOfCreatedAtUtcMs)
          val _tmpUpdatedAtUtcMs: Long
          _tmpUpdatedAtUtcMs = _stmt.getLong(_columnIndexOfUpdatedAtUtcMs)
          _result = ConnectSessionEntity(_tmpSessionId,_tmpDesktopId,_tmpProfileId,_tmpState,_tmpTotalFiles,_tmpTotalBytes,_tmpCreatedAtUtcMs,_tmpUpdatedAtUtcMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of every session with the newest createdAtUtcMs first, re-queried on any change to
   * connect_session. updateSessionState changes only state and updatedAtUtcMs, so it causes a
   * re-run but leaves the order as it was.
   */
  public override fun getAllSessions(): Flow<List<ConnectSessionEntity>> {
    val _sql: String = "SELECT * FROM connect_session ORDER BY createdAtUtcMs DESC"
    return createFlow(__db, false, arrayOf("connect_session")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfDesktopId: Int = getColumnIndexOrThrow(_stmt, "desktopId")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfTotalFiles: Int = getColumnIndexOrThrow(_stmt, "totalFiles")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfCreatedAtUtcMs: Int = getColumnIndexOrThrow(_stmt, "createdAtUtcMs")
        val _columnIndexOfUpdatedAtUtcMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtUtcMs")
        // The list is rebuilt from scratch on each run. An observer gets a new list object each
        // time rather than an edited one.
        val _result: MutableList<ConnectSessionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ConnectSessionEntity
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpDesktopId: String
          _tmpDesktopId = _stmt.getText(_columnIndexOfDesktopId)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpTotalFiles: Int
          // Narrowed the same way as in getSession: only the low 32 bits of the stored value
          // survive.
          _tmpTotalFiles = _stmt.getLong(_columnIndexOfTotalFiles).toInt()
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpCreatedAtUtcMs: Long
          _tmpCreatedAtUtcMs = _stmt.getLong(_columnIndexOfCreatedAtUtcMs)
          val _tmpUpdatedAtUtcMs: Long
          _tmpUpdatedAtUtcMs = _stmt.getLong(_columnIndexOfUpdatedAtUtcMs)
          _item =
              ConnectSessionEntity(_tmpSessionId,_tmpDesktopId,_tmpProfileId,_tmpState,_tmpTotalFiles,_tmpTotalBytes,_tmpCreatedAtUtcMs,_tmpUpdatedAtUtcMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of one session's files in rowid order, which for freshly inserted rows is insertion
   * order. Changes are tracked per table, not per session. A progress update on a file of any
   * session re-runs this query for every collector.
   */
  public override fun getFilesForSession(sessionId: String): Flow<List<ConnectFileEntity>> {
    // rowid is SQLite's implicit row number, so ordering on it needs no entity field. Two files
    // inserted in one insertFiles call keep the order of that list.
    val _sql: String = "SELECT * FROM connect_file WHERE sessionId = ? ORDER BY rowid ASC"
    return createFlow(__db, false, arrayOf("connect_file")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // sessionId is bound before any step, and the binding stays with the statement each time
        // the Flow re-runs it on a freshly prepared statement.
        _stmt.bindText(_argIndex, sessionId)
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfMediaVolume: Int = getColumnIndexOrThrow(_stmt, "mediaVolume")
        val _columnIndexOfMediaKind: Int = getColumnIndexOrThrow(_stmt, "mediaKind")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfSourceDateModifiedMs: Int = getColumnIndexOrThrow(_stmt,
            "sourceDateModifiedMs")
        val _columnIndexOfSourceSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sourceSizeBytes")
        val _columnIndexOfSourceGenerationModified: Int = getColumnIndexOrThrow(_stmt,
            "sourceGenerationModified")
        val _columnIndexOfConfirmedOffset: Int = getColumnIndexOrThrow(_stmt, "confirmedOffset")
        val _columnIndexOfTransferState: Int = getColumnIndexOrThrow(_stmt, "transferState")
        val _columnIndexOfImportState: Int = getColumnIndexOrThrow(_stmt, "importState")
        val _columnIndexOfClientSha256: Int = getColumnIndexOrThrow(_stmt, "clientSha256")
        val _columnIndexOfVerifiedSha256: Int = getColumnIndexOrThrow(_stmt, "verifiedSha256")
        val _columnIndexOfFailureReason: Int = getColumnIndexOrThrow(_stmt, "failureReason")
        val _columnIndexOfDestinationRef: Int = getColumnIndexOrThrow(_stmt, "destinationRef")
        val _columnIndexOfDeletionEligible: Int = getColumnIndexOrThrow(_stmt, "deletionEligible")
        val _columnIndexOfUpdatedAtUtcMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtUtcMs")
        // A session with no files, or an unknown sessionId, gives an empty list.
        val _result: MutableList<ConnectFileEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ConnectFileEntity
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpMediaVolume: String
          _tmpMediaVolume = _stmt.getText(_columnIndexOfMediaVolume)
          val _tmpMediaKind: String
          _tmpMediaKind = _stmt.getText(_columnIndexOfMediaKind)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          val _tmpUriString: String
          _tmpUriString = _stmt.getText(_columnIndexOfUriString)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpSourceDateModifiedMs: Long
          _tmpSourceDateModifiedMs = _stmt.getLong(_columnIndexOfSourceDateModifiedMs)
          val _tmpSourceSizeBytes: Long
          _tmpSourceSizeBytes = _stmt.getLong(_columnIndexOfSourceSizeBytes)
          val _tmpSourceGenerationModified: Long
          _tmpSourceGenerationModified = _stmt.getLong(_columnIndexOfSourceGenerationModified)
          val _tmpConfirmedOffset: Long
          _tmpConfirmedOffset = _stmt.getLong(_columnIndexOfConfirmedOffset)
          val _tmpTransferState: String
          _tmpTransferState = _stmt.getText(_columnIndexOfTransferState)
          // Each optional column is checked with isNull before getText, so a stored NULL becomes
          // null in the nullable entity field.
          val _tmpImportState: String?
          if (_stmt.isNull(_columnIndexOfImportState)) {
            _tmpImportState = null
          } else {
            _tmpImportState = _stmt.getText(_columnIndexOfImportState)
          }
          val _tmpClientSha256: String?
          if (_stmt.isNull(_columnIndexOfClientSha256)) {
            _tmpClientSha256 = null
          } else {
            _tmpClientSha256 = _stmt.getText(_columnIndexOfClientSha256)
          }
          val _tmpVerifiedSha256: String?
          if (_stmt.isNull(_columnIndexOfVerifiedSha256)) {
            _tmpVerifiedSha256 = null
          } else {
            _tmpVerifiedSha256 = _stmt.getText(_columnIndexOfVerifiedSha256)
          }
          val _tmpFailureReason: String?
          if (_stmt.isNull(_columnIndexOfFailureReason)) {
            _tmpFailureReason = null
          } else {
            _tmpFailureReason = _stmt.getText(_columnIndexOfFailureReason)
          }
          val _tmpDestinationRef: String?
          if (_stmt.isNull(_columnIndexOfDestinationRef)) {
            _tmpDestinationRef = null
          } else {
            _tmpDestinationRef = _stmt.getText(_columnIndexOfDestinationRef)
          }
          val _tmpDeletionEligible: Boolean
          val _tmp: Int
          // The value is narrowed to Int before the comparison, and any nonzero Int reads as true:
          // 1 or 2 give true, 0 gives false. Values written by this DAO are only 0 or 1.
          _tmp = _stmt.getLong(_columnIndexOfDeletionEligible).toInt()
          _tmpDeletionEligible = _tmp != 0
          val _tmpUpdatedAtUtcMs: Long
          _tmpUpdatedAtUtcMs = _stmt.getLong(_columnIndexOfUpdatedAtUtcMs)
          _item =
              ConnectFileEntity(_tmpSessionId,_tmpFileId,_tmpMediaVolume,_tmpMediaKind,_tmpMediaId,_tmpUriString,_tmpName,_tmpSizeBytes,_tmpSourceDateModifiedMs,_tmpSourceSizeBytes,_tmpSourceGenerationModified,_tmpConfirmedOffset,_tmpTransferState,_tmpImportState,_tmpClientSha256,_tmpVerifiedSha256,_tmpFailureReason,_tmpDestinationRef,_tmpDeletionEligible,_tmpUpdatedAtUtcMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as getFilesForSession, but as a single suspending read on a read-only
   * connection. It returns the list as of the call and does not follow later changes. An unknown
   * sessionId gives an empty list.
   */
  public override suspend fun getFilesForSessionList(sessionId: String): List<ConnectFileEntity> {
    val _sql: String = "SELECT * FROM connect_file WHERE sessionId = ? ORDER BY rowid ASC"
    // true marks the read as read-only and false keeps it out of a transaction, the same flags as
    // the other one-shot reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionId)
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfMediaVolume: Int = getColumnIndexOrThrow(_stmt, "mediaVolume")
        val _columnIndexOfMediaKind: Int = getColumnIndexOrThrow(_stmt, "mediaKind")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfSourceDateModifiedMs: Int = getColumnIndexOrThrow(_stmt,
            "sourceDateModifiedMs")
        val _columnIndexOfSourceSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sourceSizeBytes")
        val _columnIndexOfSourceGenerationModified: Int = getColumnIndexOrThrow(_stmt,
            "sourceGenerationModified")
        val _columnIndexOfConfirmedOffset: Int = getColumnIndexOrThrow(_stmt, "confirmedOffset")
        val _columnIndexOfTransferState: Int = getColumnIndexOrThrow(_stmt, "transferState")
        val _columnIndexOfImportState: Int = getColumnIndexOrThrow(_stmt, "importState")
        val _columnIndexOfClientSha256: Int = getColumnIndexOrThrow(_stmt, "clientSha256")
        val _columnIndexOfVerifiedSha256: Int = getColumnIndexOrThrow(_stmt, "verifiedSha256")
        val _columnIndexOfFailureReason: Int = getColumnIndexOrThrow(_stmt, "failureReason")
        val _columnIndexOfDestinationRef: Int = getColumnIndexOrThrow(_stmt, "destinationRef")
        val _columnIndexOfDeletionEligible: Int = getColumnIndexOrThrow(_stmt, "deletionEligible")
        val _columnIndexOfUpdatedAtUtcMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtUtcMs")
        val _result: MutableList<ConnectFileEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ConnectFileEntity
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpMediaVolume: String
          _tmpMediaVolume = _stmt.getText(_columnIndexOfMediaVolume)
          val _tmpMediaKind: String
          _tmpMediaKind = _stmt.getText(_columnIndexOfMediaKind)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          val _tmpUriString: String
          _tmpUriString = _stmt.getText(_columnIndexOfUriString)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpSourceDateModifiedMs: Long
          _tmpSourceDateModifiedMs = _stmt.getLong(_columnIndexOfSourceDateModifiedMs)
          val _tmpSourceSizeBytes: Long
          _tmpSourceSizeBytes = _stmt.getLong(_columnIndexOfSourceSizeBytes)
          val _tmpSourceGenerationModified: Long
          _tmpSourceGenerationModified = _stmt.getLong(_columnIndexOfSourceGenerationModified)
          val _tmpConfirmedOffset: Long
          _tmpConfirmedOffset = _stmt.getLong(_columnIndexOfConfirmedOffset)
          val _tmpTransferState: String
          _tmpTransferState = _stmt.getText(_columnIndexOfTransferState)
          val _tmpImportState: String?
          if (_stmt.isNull(_columnIndexOfImportState)) {
            _tmpImportState = null
          } else {
            _tmpImportState = _stmt.getText(_columnIndexOfImportState)
          }
          val _tmpClientSha256: String?
          if (_stmt.isNull(_columnIndexOfClientSha256)) {
            _tmpClientSha256 = null
          } else {
            _tmpClientSha256 = _stmt.getText(_columnIndexOfClientSha256)
          }
          val _tmpVerifiedSha256: String?
          if (_stmt.isNull(_columnIndexOfVerifiedSha256)) {
            _tmpVerifiedSha256 = null
          } else {
            _tmpVerifiedSha256 = _stmt.getText(_columnIndexOfVerifiedSha256)
          }
          val _tmpFailureReason: String?
          if (_stmt.isNull(_columnIndexOfFailureReason)) {
            _tmpFailureReason = null
          } else {
            _tmpFailureReason = _stmt.getText(_columnIndexOfFailureReason)
          }
          val _tmpDestinationRef: String?
          if (_stmt.isNull(_columnIndexOfDestinationRef)) {
            _tmpDestinationRef = null
          } else {
            _tmpDestinationRef = _stmt.getText(_columnIndexOfDestinationRef)
          }
          val _tmpDeletionEligible: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeletionEligible).toInt()
          _tmpDeletionEligible = _tmp != 0
          val _tmpUpdatedAtUtcMs: Long
          _tmpUpdatedAtUtcMs = _stmt.getLong(_columnIndexOfUpdatedAtUtcMs)
          _item =
              ConnectFileEntity(_tmpSessionId,_tmpFileId,_tmpMediaVolume,_tmpMediaKind,_tmpMediaId,_tmpUriString,_tmpName,_tmpSizeBytes,_tmpSourceDateModifiedMs,_tmpSourceSizeBytes,_tmpSourceGenerationModified,_tmpConfirmedOffset,_tmpTransferState,_tmpImportState,_tmpClientSha256,_tmpVerifiedSha256,_tmpFailureReason,_tmpDestinationRef,_tmpDeletionEligible,_tmpUpdatedAtUtcMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds one file by the pair of sessionId and fileId. The same fileId under another session is a
   * different row to this query. Returns null when no row matches both values.
   */
  public override suspend fun getFile(sessionId: String, fileId: String): ConnectFileEntity? {
    val _sql: String = "SELECT * FROM connect_file WHERE sessionId = ? AND fileId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionId)
        // sessionId is bound to the first ? and fileId to the second, following their order in the
        // WHERE clause. Swapping the two arguments would match nothing or the wrong row.
        _argIndex = 2
        _stmt.bindText(_argIndex, fileId)
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfMediaVolume: Int = getColumnIndexOrThrow(_stmt, "mediaVolume")
        val _columnIndexOfMediaKind: Int = getColumnIndexOrThrow(_stmt, "mediaKind")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfSourceDateModifiedMs: Int = getColumnIndexOrThrow(_stmt,
            "sourceDateModifiedMs")
        val _columnIndexOfSourceSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sourceSizeBytes")
        val _columnIndexOfSourceGenerationModified: Int = getColumnIndexOrThrow(_stmt,
            "sourceGenerationModified")
        val _columnIndexOfConfirmedOffset: Int = getColumnIndexOrThrow(_stmt, "confirmedOffset")
        val _columnIndexOfTransferState: Int = getColumnIndexOrThrow(_stmt, "transferState")
        val _columnIndexOfImportState: Int = getColumnIndexOrThrow(_stmt, "importState")
        val _columnIndexOfClientSha256: Int = getColumnIndexOrThrow(_stmt, "clientSha256")
        val _columnIndexOfVerifiedSha256: Int = getColumnIndexOrThrow(_stmt, "verifiedSha256")
        val _columnIndexOfFailureReason: Int = getColumnIndexOrThrow(_stmt, "failureReason")
        val _columnIndexOfDestinationRef: Int = getColumnIndexOrThrow(_stmt, "destinationRef")
        val _columnIndexOfDeletionEligible: Int = getColumnIndexOrThrow(_stmt, "deletionEligible")
        val _columnIndexOfUpdatedAtUtcMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtUtcMs")
        // At most one row is read because of LIMIT 1. Which row is first when duplicates exist is
        // left to SQLite, since the query has no ORDER BY.
        val _result: ConnectFileEntity?
        if (_stmt.step()) {
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpFileId: String
          _tmpFileId = _stmt.getText(_columnIndexOfFileId)
          val _tmpMediaVolume: String
          _tmpMediaVolume = _stmt.getText(_columnIndexOfMediaVolume)
          val _tmpMediaKind: String
          _tmpMediaKind = _stmt.getText(_columnIndexOfMediaKind)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          val _tmpUriString: String
          _tmpUriString = _stmt.getText(_columnIndexOfUriString)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpSourceDateModifiedMs: Long
          _tmpSourceDateModifiedMs = _stmt.getLong(_columnIndexOfSourceDateModifiedMs)
          val _tmpSourceSizeBytes: Long
          _tmpSourceSizeBytes = _stmt.getLong(_columnIndexOfSourceSizeBytes)
          val _tmpSourceGenerationModified: Long
          _tmpSourceGenerationModified = _stmt.getLong(_columnIndexOfSourceGenerationModified)
          val _tmpConfirmedOffset: Long
          _tmpConfirmedOffset = _stmt.getLong(_columnIndexOfConfirmedOffset)
          val _tmpTransferState: String
          _tmpTransferState = _stmt.getText(_columnIndexOfTransferState)
          val _tmpImportState: String?
          if (_stmt.isNull(_columnIndexOfImportState)) {
            _tmpImportState = null
          } else {
            _tmpImportState = _stmt.getText(_columnIndexOfImportState)
          }
          val _tmpClientSha256: String?
          if (_stmt.isNull(_columnIndexOfClientSha256)) {
            _tmpClientSha256 = null
          } else {
            _tmpClientSha256 = _stmt.getText(_columnIndexOfClientSha256)
          }
          val _tmpVerifiedSha256: String?
          if (_stmt.isNull(_columnIndexOfVerifiedSha256)) {
            _tmpVerifiedSha256 = null
          } else {
            _tmpVerifiedSha256 = _stmt.getText(_columnIndexOfVerifiedSha256)
          }
          val _tmpFailureReason: String?
          if (_stmt.isNull(_columnIndexOfFailureReason)) {
            _tmpFailureReason = null
          } else {
            _tmpFailureReason = _stmt.getText(_columnIndexOfFailureReason)
          }
          val _tmpDestinationRef: String?
          if (_stmt.isNull(_columnIndexOfDestinationRef)) {
            _tmpDestinationRef = null
          } else {
            _tmpDestinationRef = _stmt.getText(_columnIndexOfDestinationRef)
          }
          val _tmpDeletionEligible: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeletionEligible).toInt()
          _tmpDeletionEligible = _tmp != 0
          val _tmpUpdatedAtUtcMs: Long
          _tmpUpdatedAtUtcMs = _stmt.getLong(_columnIndexOfUpdatedAtUtcMs)
          _result =
              ConnectFileEntity(_tmpSessionId,_tmpFileId,_tmpMediaVolume,_tmpMediaKind,_tmpMediaId,_tmpUriString,_tmpName,_tmpSizeBytes,_tmpSourceDateModifiedMs,_tmpSourceSizeBytes,_tmpSourceGenerationModified,_tmpConfirmedOffset,_tmpTransferState,_tmpImportState,_tmpClientSha256,_tmpVerifiedSha256,_tmpFailureReason,_tmpDestinationRef,_tmpDeletionEligible,_tmpUpdatedAtUtcMs)
        } else {
          // A miss on either key gives null, the same as a missing session.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites only lastSeenAtUtcMs of the matching device, inside a write transaction. If no
   * device has this desktopId, no row changes and the call still returns normally, because the
   * affected-row count is never read. A change here can reorder getAllPairedDevices, which sorts
   * on this column.
   */
  public override suspend fun updateDeviceLastSeen(desktopId: String, lastSeenAtUtcMs: Long) {
    val _sql: String = "UPDATE connect_paired_device SET lastSeenAtUtcMs = ? WHERE desktopId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, lastSeenAtUtcMs)
        _argIndex = 2
        _stmt.bindText(_argIndex, desktopId)
        // One step runs the UPDATE. It returns no rows, so the step result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Renames one device without touching its key, timestamps or endpoints. An unknown desktopId
   * updates nothing and raises no error.
   */
  public override suspend fun updateDeviceName(desktopId: String, name: String) {
    val _sql: String = "UPDATE connect_paired_device SET name = ? WHERE desktopId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The new name fills the first placeholder and the key the second, matching the
        // SET-then-WHERE order of the SQL.
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, desktopId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row for desktopId from connect_paired_device inside a write transaction. Deleting
   * an unknown id is a no-op, and observers of getAllPairedDevices then get a list without the
   * device.
   */
  public override suspend fun deletePairedDevice(desktopId: String) {
    val _sql: String = "DELETE FROM connect_paired_device WHERE desktopId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, desktopId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the session's state and updatedAtUtcMs in one statement, so readers see both change
   * together. createdAtUtcMs and the totals stay as inserted. The state text is stored as given,
   * with no check of its value here.
   */
  public override suspend fun updateSessionState(
    sessionId: String,
    state: String,
    updatedAtUtcMs: Long,
  ) {
    val _sql: String = "UPDATE connect_session SET state = ?, updatedAtUtcMs = ? WHERE sessionId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bind order follows the SQL: state, then updatedAtUtcMs, then the sessionId key last.
        _stmt.bindText(_argIndex, state)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAtUtcMs)
        _argIndex = 3
        _stmt.bindText(_argIndex, sessionId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records a file's confirmed offset together with its transferState and timestamp, for the row
   * matching both sessionId and fileId. The offset is written as given, so a smaller value
   * replaces a larger one: moving from 4096 to 1024 stores 1024. Hashes, import state and failure
   * text are left untouched.
   */
  public override suspend fun updateFileProgress(
    sessionId: String,
    fileId: String,
    confirmedOffset: Long,
    transferState: String,
    updatedAtUtcMs: Long,
  ) {
    val _sql: String = "UPDATE connect_file SET confirmedOffset = ?, transferState = ?, updatedAtUtcMs = ? WHERE sessionId = ? AND fileId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The three SET values take placeholders 1 to 3, and the two keys take 4 and 5 in
        // WHERE-clause order.
        _stmt.bindLong(_argIndex, confirmedOffset)
        _argIndex = 2
        _stmt.bindText(_argIndex, transferState)
        _argIndex = 3
        _stmt.bindLong(_argIndex, updatedAtUtcMs)
        _argIndex = 4
        _stmt.bindText(_argIndex, sessionId)
        _argIndex = 5
        _stmt.bindText(_argIndex, fileId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes a file's outcome in one statement. Nullable arguments replace the stored value, so
   * passing null clears a column rather than keeping its old contents; a null failureReason erases
   * an earlier failure text. confirmedOffset and clientSha256 are not changed here. No matching
   * row means nothing is written.
   */
  public override suspend fun updateFileResult(
    sessionId: String,
    fileId: String,
    transferState: String,
    importState: String?,
    verifiedSha256: String?,
    destinationRef: String?,
    deletionEligible: Boolean,
    failureReason: String?,
    updatedAtUtcMs: Long,
  ) {
    val _sql: String = "UPDATE connect_file SET transferState = ?, importState = ?, verifiedSha256 = ?, destinationRef = ?, deletionEligible = ?, failureReason = ?, updatedAtUtcMs = ? WHERE sessionId = ? AND fileId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, transferState)
        _argIndex = 2
        // A null argument binds SQL NULL, which the file reads map back to null through isNull.
        if (importState == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, importState)
        }
        _argIndex = 3
        if (verifiedSha256 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, verifiedSha256)
        }
        _argIndex = 4
        if (destinationRef == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, destinationRef)
        }
        _argIndex = 5
        // Stored as 1 or 0, matching the insert adapter, so reads see true exactly when
        // deletionEligible was true.
        val _tmp: Int = if (deletionEligible) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 6
        if (failureReason == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, failureReason)
        }
        _argIndex = 7
        _stmt.bindLong(_argIndex, updatedAtUtcMs)
        // The two key values come last, in WHERE-clause order: sessionId at placeholder 8 and
        // fileId at placeholder 9.
        _argIndex = 8
        _stmt.bindText(_argIndex, sessionId)
        _argIndex = 9
        _stmt.bindText(_argIndex, fileId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports that no type converters are needed. Every bound field here is a String, Long, Int or
   * Boolean, and each is bound directly or as 0/1.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
