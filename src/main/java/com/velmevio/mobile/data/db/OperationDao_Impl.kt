/*
 * Stores and reads records of organize operations and their per-file items in SQLite through Room,
 * implementing OperationDao. Writes go through three adapter objects built once in init: two
 * INSERT OR ABORT adapters for the operation and operation_item tables, and one UPDATE OR ABORT
 * adapter that finds an item by operationId, volume, kind and mediaId. Each read method prepares
 * its SQL on a connection handed out by performSuspending, binds its arguments, steps through the
 * rows, maps columns to entities or row classes, and closes the statement in a finally block.
 * Policy, kind, state and reason kind columns travel as text through the one shared __converters
 * instance in both directions, so stored text must round-trip through the same Converters methods.
 */
package com.velmevio.mobile.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.ItemState
import kotlin.reflect.KClass

/**
 * Implements OperationDao over the RoomDatabase passed to the constructor. All adapters and
 * queries share that database and one Converters instance. Write methods run in a transaction;
 * read methods do not. Callers only see the suspend functions of the interface, and each call
 * takes and releases its own connection inside performSuspending.
 */
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:trailing-comma-on-declaration-site")
class OperationDao_Impl(
  __db: RoomDatabase,
) : OperationDao {
  /**
   * Database handed to every performSuspending call; it supplies the connection for each call and,
   * for the three write methods, runs the work inside a transaction.
   */
  private val __db: RoomDatabase

  /**
   * Single Converters instance used by all three adapters and every read method, so the text
   * written for kind, state, policy and reason kind is produced and parsed by the same pair of
   * functions.
   */
  private val __converters: Converters = Converters()

  /**
   * Inserts one OperationEntity row; used only by insertOperation.
   */
  private val __insertAdapterOfOperationEntity: EntityInsertAdapter<OperationEntity>

  /**
   * Inserts OperationItemEntity rows; used by insertItems for a whole list at once.
   */
  private val __insertAdapterOfOperationItemEntity: EntityInsertAdapter<OperationItemEntity>

  /**
   * Rewrites a stored OperationItemEntity row matched on its four identifying columns; used by
   * updateItem.
   */
  private val __updateAdapterOfOperationItemEntity: EntityDeleteOrUpdateAdapter<OperationItemEntity>
  /**
   * Assigns __db and builds the adapters. The anonymous adapters read __converters only when bind
   * runs, and the property initializer above has already set it before this block starts, since
   * initializers and init blocks run in textual order.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfOperationEntity = object : EntityInsertAdapter<OperationEntity>() {
      // OR ABORT makes a constraint conflict fail this statement with an exception instead of
      // replacing or skipping the stored row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `operation` (`id`,`createdAtMs`,`policy`) VALUES (?,?,?)"

      // Placeholders are 1-based and follow the column list in createQuery: 1 is id, 2 is
      // createdAtMs, 3 is the policy as converter text. Reordering the columns in the SQL means
      // reordering these binds too.
      protected override fun bind(statement: SQLiteStatement, entity: OperationEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.createdAtMs)
        statement.bindText(3, __converters.conflictPolicyToString(entity.policy))
      }
    }
    this.__insertAdapterOfOperationItemEntity = object : EntityInsertAdapter<OperationItemEntity>() {
      // Nineteen columns and nineteen placeholders. Positions 1 to 10 and 17 hold non-null fields;
      // the rest accept NULL. The column order here is also the order of the OperationItemEntity
      // constructor arguments used by the read methods.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `operation_item` (`operationId`,`volume`,`kind`,`mediaId`,`sourceRelativePath`,`sourceName`,`targetVolume`,`targetRelativePath`,`targetName`,`state`,`reasonKind`,`reasonCode`,`reasonMessage`,`newVolume`,`newKind`,`newMediaId`,`updatedAtMs`,`sourceSizeBytes`,`sourceDateModifiedMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 10 are bound directly. kind and state always pass through the converters,
      // so they are stored as text, never as ordinals.
      protected override fun bind(statement: SQLiteStatement, entity: OperationItemEntity) {
        statement.bindText(1, entity.operationId)
        statement.bindText(2, entity.volume)
        statement.bindText(3, __converters.kindToString(entity.kind))
        statement.bindLong(4, entity.mediaId)
        statement.bindText(5, entity.sourceRelativePath)
        statement.bindText(6, entity.sourceName)
        statement.bindText(7, entity.targetVolume)
        statement.bindText(8, entity.targetRelativePath)
        statement.bindText(9, entity.targetName)
        statement.bindText(10, __converters.itemStateToString(entity.state))
        // A null reasonKind is bound as SQL NULL and never handed to the converter; only a
        // non-null value is turned into text first. newKind at position 15 follows the same
        // pattern with kindToString.
        val _tmpReasonKind: ReasonKind? = entity.reasonKind
        val _tmp: String? = if (_tmpReasonKind == null) null else __converters.reasonKindToString(_tmpReasonKind)
        if (_tmp == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp)
        }
        // Positions 12 to 16, 18 and 19 are nullable, and each gets bindNull when its field is
        // null. Skipping the null check would have bindText or bindLong receive null, which the
        // non-null parameter types do not accept.
        val _tmpReasonCode: String? = entity.reasonCode
        if (_tmpReasonCode == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpReasonCode)
        }
        val _tmpReasonMessage: String? = entity.reasonMessage
        if (_tmpReasonMessage == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpReasonMessage)
        }
        val _tmpNewVolume: String? = entity.newVolume
        if (_tmpNewVolume == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpNewVolume)
        }
        // newKind uses kindToString, the same converter as kind at position 3. A stored newKind
        // can therefore be read back with stringToKind, and it compares equal to kind text in
        // queries.
        val _tmpNewKind: MediaKind? = entity.newKind
        val _tmp_1: String? = if (_tmpNewKind == null) null else __converters.kindToString(_tmpNewKind)
        if (_tmp_1 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmp_1)
        }
        val _tmpNewMediaId: Long? = entity.newMediaId
        if (_tmpNewMediaId == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpNewMediaId)
        }
        // updatedAtMs is non-nullable and always bound as a long. It sits between the nullable
        // groups, which is why position 17 breaks the bindNull pattern.
        statement.bindLong(17, entity.updatedAtMs)
        val _tmpSourceSizeBytes: Long? = entity.sourceSizeBytes
        if (_tmpSourceSizeBytes == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpSourceSizeBytes)
        }
        val _tmpSourceDateModifiedMs: Long? = entity.sourceDateModifiedMs
        if (_tmpSourceDateModifiedMs == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpSourceDateModifiedMs)
        }
      }
    }
    this.__updateAdapterOfOperationItemEntity = object : EntityDeleteOrUpdateAdapter<OperationItemEntity>() {
      // SET rewrites all nineteen columns, including the four used in WHERE. The WHERE values come
      // from the same entity. This can only update a row whose operationId, volume, kind and
      // mediaId already equal the entity's; it can never move an item to a new key. If no row
      // matches, nothing changes and no error is raised.
      protected override fun createQuery(): String = "UPDATE OR ABORT `operation_item` SET `operationId` = ?,`volume` = ?,`kind` = ?,`mediaId` = ?,`sourceRelativePath` = ?,`sourceName` = ?,`targetVolume` = ?,`targetRelativePath` = ?,`targetName` = ?,`state` = ?,`reasonKind` = ?,`reasonCode` = ?,`reasonMessage` = ?,`newVolume` = ?,`newKind` = ?,`newMediaId` = ?,`updatedAtMs` = ?,`sourceSizeBytes` = ?,`sourceDateModifiedMs` = ? WHERE `operationId` = ? AND `volume` = ? AND `kind` = ? AND `mediaId` = ?"

      // Positions 1 to 19 are bound exactly as in the insert adapter. Any change to one bind
      // method must be mirrored in the other so both write the same text for the same entity.
      protected override fun bind(statement: SQLiteStatement, entity: OperationItemEntity) {
        statement.bindText(1, entity.operationId)
        statement.bindText(2, entity.volume)
        statement.bindText(3, __converters.kindToString(entity.kind))
        statement.bindLong(4, entity.mediaId)
        statement.bindText(5, entity.sourceRelativePath)
        statement.bindText(6, entity.sourceName)
        statement.bindText(7, entity.targetVolume)
        statement.bindText(8, entity.targetRelativePath)
        statement.bindText(9, entity.targetName)
        statement.bindText(10, __converters.itemStateToString(entity.state))
        val _tmpReasonKind: ReasonKind? = entity.reasonKind
        val _tmp: String? = if (_tmpReasonKind == null) null else __converters.reasonKindToString(_tmpReasonKind)
        if (_tmp == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp)
        }
        val _tmpReasonCode: String? = entity.reasonCode
        if (_tmpReasonCode == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpReasonCode)
        }
        val _tmpReasonMessage: String? = entity.reasonMessage
        if (_tmpReasonMessage == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpReasonMessage)
        }
        val _tmpNewVolume: String? = entity.newVolume
        if (_tmpNewVolume == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpNewVolume)
        }
        val _tmpNewKind: MediaKind? = entity.newKind
        val _tmp_1: String? = if (_tmpNewKind == null) null else __converters.kindToString(_tmpNewKind)
        if (_tmp_1 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmp_1)
        }
        val _tmpNewMediaId: Long? = entity.newMediaId
        if (_tmpNewMediaId == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpNewMediaId)
        }
        statement.bindLong(17, entity.updatedAtMs)
        val _tmpSourceSizeBytes: Long? = entity.sourceSizeBytes
        if (_tmpSourceSizeBytes == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpSourceSizeBytes)
        }
        val _tmpSourceDateModifiedMs: Long? = entity.sourceDateModifiedMs
        if (_tmpSourceDateModifiedMs == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpSourceDateModifiedMs)
        }
        // Positions 20 to 23 feed the WHERE clause. kind is converted with kindToString exactly as
        // at position 3, so it compares equal to the text the insert adapter stored.
        statement.bindText(20, entity.operationId)
        statement.bindText(21, entity.volume)
        statement.bindText(22, __converters.kindToString(entity.kind))
        statement.bindLong(23, entity.mediaId)
      }
    }
  }

  /**
   * Runs in a write transaction: the flags are read-only false and transaction true. When the
   * insert aborts on a conflict, the exception leaves performSuspending, the transaction is rolled
   * back, and no operation row is written.
   */
  public override suspend fun insertOperation(operation: OperationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOperationEntity.insert(_connection, operation)
  }

  /**
   * Inserts the whole list inside a single transaction. If any item hits a constraint conflict,
   * the exception rolls back the items already inserted in this call, so either every item lands
   * or none does. An empty list writes nothing.
   */
  public override suspend fun insertItems(items: List<OperationItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOperationItemEntity.insert(_connection, items)
  }

  /**
   * Returns the number of rows the UPDATE changed, accumulated into _result from 0. A result of 0
   * means no stored item had the entity's operationId, volume, kind and mediaId. Callers can check
   * that to detect a missing row, since no exception is raised in that case.
   */
  public override suspend fun updateItem(item: OperationItemEntity): Int = performSuspending(__db, false, true) { _connection ->
    var _result: Int = 0
    _result += __updateAdapterOfOperationItemEntity.handle(_connection, item)
    _result
  }

  /**
   * Lists every operation ordered by createdAtMs, with id breaking ties. Two operations created in
   * the same millisecond therefore always come back in the same relative order. An empty table
   * gives an empty list.
   */
  public override suspend fun operations(): List<OperationEntity> {
    val _sql: String = "SELECT * FROM operation ORDER BY createdAtMs, id"
    // The flags true, false request a read-only connection without a transaction. Each read method
    // below uses the same pair.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * returns columns in table order, so each index is looked up by name rather than
        // assumed. getColumnIndexOrThrow fails at once if the table lacks a column the entity
        // needs.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "createdAtMs")
        val _columnIndexOfPolicy: Int = getColumnIndexOrThrow(_stmt, "policy")
        val _result: MutableList<OperationEntity> = mutableListOf()
        // step returns true while a row is available. The loop builds one OperationEntity per row
        // and stops after the last one.
        while (_stmt.step()) {
          val _item: OperationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpPolicy: ConflictPolicy
          val _tmp: String
          // policy is read as non-null text and decoded with stringToConflictPolicy, the inverse
          // of the converter used when binding position 3 on insert.
          _tmp = _stmt.getText(_columnIndexOfPolicy)
          _tmpPolicy = __converters.stringToConflictPolicy(_tmp)
          _item = OperationEntity(_tmpId,_tmpCreatedAtMs,_tmpPolicy)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement even when a converter or column lookup throws, so
        // the prepared statement is released on every path.
        _stmt.close()
      }
    }
  }

  /**
   * Returns one operation's items in rowid order. Rows added by one insertItems call therefore
   * come back in the order of that list. An operationId with no items yields an empty list.
   */
  public override suspend fun items(operationId: String): List<OperationItemEntity> {
    val _sql: String = "SELECT * FROM operation_item WHERE operationId = ? ORDER BY rowid"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only parameter is the operation id, bound at position 1 as plain text without
        // conversion.
        _stmt.bindText(_argIndex, operationId)
        // Every item column is resolved by name once before the loop, and the same indexes are
        // reused for every row.
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfSourceRelativePath: Int = getColumnIndexOrThrow(_stmt, "sourceRelativePath")
        val _columnIndexOfSourceName: Int = getColumnIndexOrThrow(_stmt, "sourceName")
        val _columnIndexOfTargetVolume: Int = getColumnIndexOrThrow(_stmt, "targetVolume")
        val _columnIndexOfTargetRelativePath: Int = getColumnIndexOrThrow(_stmt, "targetRelativePath")
        val _columnIndexOfTargetName: Int = getColumnIndexOrThrow(_stmt, "targetName")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfReasonKind: Int = getColumnIndexOrThrow(_stmt, "reasonKind")
        val _columnIndexOfReasonCode: Int = getColumnIndexOrThrow(_stmt, "reasonCode")
        val _columnIndexOfReasonMessage: Int = getColumnIndexOrThrow(_stmt, "reasonMessage")
        val _columnIndexOfNewVolume: Int = getColumnIndexOrThrow(_stmt, "newVolume")
        val _columnIndexOfNewKind: Int = getColumnIndexOrThrow(_stmt, "newKind")
        val _columnIndexOfNewMediaId: Int = getColumnIndexOrThrow(_stmt, "newMediaId")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _columnIndexOfSourceSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sourceSizeBytes")
        val _columnIndexOfSourceDateModifiedMs: Int = getColumnIndexOrThrow(_stmt, "sourceDateModifiedMs")
        val _result: MutableList<OperationItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OperationItemEntity
          val _tmpOperationId: String
          _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          val _tmpVolume: String
          _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          val _tmpKind: MediaKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = __converters.stringToKind(_tmp)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          val _tmpSourceRelativePath: String
          _tmpSourceRelativePath = _stmt.getText(_columnIndexOfSourceRelativePath)
          val _tmpSourceName: String
          _tmpSourceName = _stmt.getText(_columnIndexOfSourceName)
          val _tmpTargetVolume: String
          _tmpTargetVolume = _stmt.getText(_columnIndexOfTargetVolume)
          val _tmpTargetRelativePath: String
          _tmpTargetRelativePath = _stmt.getText(_columnIndexOfTargetRelativePath)
          val _tmpTargetName: String
          _tmpTargetName = _stmt.getText(_columnIndexOfTargetName)
          val _tmpState: ItemState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfState)
          _tmpState = __converters.stringToItemState(_tmp_1)
          // isNull is checked before getText, so a NULL column becomes a null field. Only non-null
          // text is passed to stringToReasonKind.
          val _tmpReasonKind: ReasonKind?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReasonKind)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReasonKind)
          }
          _tmpReasonKind = if (_tmp_2 == null) null else __converters.stringToReasonKind(_tmp_2)
          // The remaining nullable columns repeat the same isNull check. The non-null ones
          // (operationId through state, and updatedAtMs) are read directly, and they rely on the
          // insert adapter never writing NULL there.
          val _tmpReasonCode: String?
          if (_stmt.isNull(_columnIndexOfReasonCode)) {
            _tmpReasonCode = null
          } else {
            _tmpReasonCode = _stmt.getText(_columnIndexOfReasonCode)
          }
          val _tmpReasonMessage: String?
          if (_stmt.isNull(_columnIndexOfReasonMessage)) {
            _tmpReasonMessage = null
          } else {
            _tmpReasonMessage = _stmt.getText(_columnIndexOfReasonMessage)
          }
          val _tmpNewVolume: String?
          if (_stmt.isNull(_columnIndexOfNewVolume)) {
            _tmpNewVolume = null
          } else {
            _tmpNewVolume = _stmt.getText(_columnIndexOfNewVolume)
          }
          val _tmpNewKind: MediaKind?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfNewKind)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfNewKind)
          }
          // newKind is decoded with stringToKind, the same function used for kind, matching the
          // kindToString call in both adapters.
          _tmpNewKind = if (_tmp_3 == null) null else __converters.stringToKind(_tmp_3)
          val _tmpNewMediaId: Long?
          if (_stmt.isNull(_columnIndexOfNewMediaId)) {
            _tmpNewMediaId = null
          } else {
            _tmpNewMediaId = _stmt.getLong(_columnIndexOfNewMediaId)
          }
          // updatedAtMs is non-null in the entity and is read straight as a long with no null
          // check.
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          val _tmpSourceSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSourceSizeBytes)) {
            _tmpSourceSizeBytes = null
          } else {
            _tmpSourceSizeBytes = _stmt.getLong(_columnIndexOfSourceSizeBytes)
          }
          val _tmpSourceDateModifiedMs: Long?
          if (_stmt.isNull(_columnIndexOfSourceDateModifiedMs)) {
            _tmpSourceDateModifiedMs = null
          } else {
            _tmpSourceDateModifiedMs = _stmt.getLong(_columnIndexOfSourceDateModifiedMs)
          }
          // Arguments are positional and must follow OperationItemEntity's constructor order,
          // which is the same order as the column list in the insert adapter.
          _item =
              OperationItemEntity(_tmpOperationId,_tmpVolume,_tmpKind,_tmpMediaId,_tmpSourceRelativePath,_tmpSourceName,_tmpTargetVolume,_tmpTargetRelativePath,_tmpTargetName,_tmpState,_tmpReasonKind,_tmpReasonCode,_tmpReasonMessage,_tmpNewVolume,_tmpNewKind,_tmpNewMediaId,_tmpUpdatedAtMs,_tmpSourceSizeBytes,_tmpSourceDateModifiedMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up the single item with the given operationId, volume, kind and mediaId, the same four
   * values the update adapter matches on. Only the first row is read, and the result is null when
   * no row matches.
   */
  public override suspend fun findItem(
    operationId: String,
    volume: String,
    kind: MediaKind,
    mediaId: Long,
  ): OperationItemEntity? {
    val _sql: String = "SELECT * FROM operation_item WHERE operationId = ? AND volume = ? AND kind = ? AND mediaId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, operationId)
        _argIndex = 2
        _stmt.bindText(_argIndex, volume)
        _argIndex = 3
        // kind is converted with kindToString before binding, so it matches the stored text
        // written by the insert adapter.
        _stmt.bindText(_argIndex, __converters.kindToString(kind))
        _argIndex = 4
        _stmt.bindLong(_argIndex, mediaId)
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfSourceRelativePath: Int = getColumnIndexOrThrow(_stmt, "sourceRelativePath")
        val _columnIndexOfSourceName: Int = getColumnIndexOrThrow(_stmt, "sourceName")
        val _columnIndexOfTargetVolume: Int = getColumnIndexOrThrow(_stmt, "targetVolume")
        val _columnIndexOfTargetRelativePath: Int = getColumnIndexOrThrow(_stmt, "targetRelativePath")
        val _columnIndexOfTargetName: Int = getColumnIndexOrThrow(_stmt, "targetName")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfReasonKind: Int = getColumnIndexOrThrow(_stmt, "reasonKind")
        val _columnIndexOfReasonCode: Int = getColumnIndexOrThrow(_stmt, "reasonCode")
        val _columnIndexOfReasonMessage: Int = getColumnIndexOrThrow(_stmt, "reasonMessage")
        val _columnIndexOfNewVolume: Int = getColumnIndexOrThrow(_stmt, "newVolume")
        val _columnIndexOfNewKind: Int = getColumnIndexOrThrow(_stmt, "newKind")
        val _columnIndexOfNewMediaId: Int = getColumnIndexOrThrow(_stmt, "newMediaId")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _columnIndexOfSourceSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sourceSizeBytes")
        val _columnIndexOfSourceDateModifiedMs: Int = getColumnIndexOrThrow(_stmt, "sourceDateModifiedMs")
        val _result: OperationItemEntity?
        if (_stmt.step()) {
          val _tmpOperationId: String
          _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          val _tmpVolume: String
          _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          val _tmpKind: MediaKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = __converters.stringToKind(_tmp)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          val _tmpSourceRelativePath: String
          _tmpSourceRelativePath = _stmt.getText(_columnIndexOfSourceRelativePath)
          val _tmpSourceName: String
          _tmpSourceName = _stmt.getText(_columnIndexOfSourceName)
          val _tmpTargetVolume: String
          _tmpTargetVolume = _stmt.getText(_columnIndexOfTargetVolume)
          val _tmpTargetRelativePath: String
          _tmpTargetRelativePath = _stmt.getText(_columnIndexOfTargetRelativePath)
          val _tmpTargetName: String
          _tmpTargetName = _stmt.getText(_columnIndexOfTargetName)
          val _tmpState: ItemState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfState)
          _tmpState = __converters.stringToItemState(_tmp_1)
          val _tmpReasonKind: ReasonKind?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReasonKind)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReasonKind)
          }
          _tmpReasonKind = if (_tmp_2 == null) null else __converters.stringToReasonKind(_tmp_2)
          val _tmpReasonCode: String?
          if (_stmt.isNull(_columnIndexOfReasonCode)) {
            _tmpReasonCode = null
          } else {
            _tmpReasonCode = _stmt.getText(_columnIndexOfReasonCode)
          }
          val _tmpReasonMessage: String?
          if (_stmt.isNull(_columnIndexOfReasonMessage)) {
            _tmpReasonMessage = null
          } else {
            _tmpReasonMessage = _stmt.getText(_columnIndexOfReasonMessage)
          }
          val _tmpNewVolume: String?
          if (_stmt.isNull(_columnIndexOfNewVolume)) {
            _tmpNewVolume = null
          } else {
            _tmpNewVolume = _stmt.getText(_columnIndexOfNewVolume)
          }
          val _tmpNewKind: MediaKind?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfNewKind)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfNewKind)
          }
          _tmpNewKind = if (_tmp_3 == null) null else __converters.stringToKind(_tmp_3)
          val _tmpNewMediaId: Long?
          if (_stmt.isNull(_columnIndexOfNewMediaId)) {
            _tmpNewMediaId = null
          } else {
            _tmpNewMediaId = _stmt.getLong(_columnIndexOfNewMediaId)
          }
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          val _tmpSourceSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSourceSizeBytes)) {
            _tmpSourceSizeBytes = null
          } else {
            _tmpSourceSizeBytes = _stmt.getLong(_columnIndexOfSourceSizeBytes)
          }
          val _tmpSourceDateModifiedMs: Long?
          if (_stmt.isNull(_columnIndexOfSourceDateModifiedMs)) {
            _tmpSourceDateModifiedMs = null
          } else {
            _tmpSourceDateModifiedMs = _stmt.getLong(_columnIndexOfSourceDateModifiedMs)
          }
          _result =
              OperationItemEntity(_tmpOperationId,_tmpVolume,_tmpKind,_tmpMediaId,_tmpSourceRelativePath,_tmpSourceName,_tmpTargetVolume,_tmpTargetRelativePath,_tmpTargetName,_tmpState,_tmpReasonKind,_tmpReasonCode,_tmpReasonMessage,_tmpNewVolume,_tmpNewKind,_tmpNewMediaId,_tmpUpdatedAtMs,_tmpSourceSizeBytes,_tmpSourceDateModifiedMs)
        } else {
          // When no row exists, the result is null rather than an exception, so callers must
          // handle the missing case.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every item in one state across all operations. There is no ORDER BY, so the row order
   * is whatever SQLite produces, and callers should not rely on it.
   */
  public override suspend fun itemsInState(state: ItemState): List<OperationItemEntity> {
    val _sql: String = "SELECT * FROM operation_item WHERE state = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The state is converted with itemStateToString, so the comparison uses the same text the
        // adapters store in the state column.
        _stmt.bindText(_argIndex, __converters.itemStateToString(state))
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfSourceRelativePath: Int = getColumnIndexOrThrow(_stmt, "sourceRelativePath")
        val _columnIndexOfSourceName: Int = getColumnIndexOrThrow(_stmt, "sourceName")
        val _columnIndexOfTargetVolume: Int = getColumnIndexOrThrow(_stmt, "targetVolume")
        val _columnIndexOfTargetRelativePath: Int = getColumnIndexOrThrow(_stmt, "targetRelativePath")
        val _columnIndexOfTargetName: Int = getColumnIndexOrThrow(_stmt, "targetName")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfReasonKind: Int = getColumnIndexOrThrow(_stmt, "reasonKind")
        val _columnIndexOfReasonCode: Int = getColumnIndexOrThrow(_stmt, "reasonCode")
        val _columnIndexOfReasonMessage: Int = getColumnIndexOrThrow(_stmt, "reasonMessage")
        val _columnIndexOfNewVolume: Int = getColumnIndexOrThrow(_stmt, "newVolume")
        val _columnIndexOfNewKind: Int = getColumnIndexOrThrow(_stmt, "newKind")
        val _columnIndexOfNewMediaId: Int = getColumnIndexOrThrow(_stmt, "newMediaId")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _columnIndexOfSourceSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sourceSizeBytes")
        val _columnIndexOfSourceDateModifiedMs: Int = getColumnIndexOrThrow(_stmt, "sourceDateModifiedMs")
        val _result: MutableList<OperationItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OperationItemEntity
          val _tmpOperationId: String
          _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          val _tmpVolume: String
          _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          val _tmpKind: MediaKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = __converters.stringToKind(_tmp)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          val _tmpSourceRelativePath: String
          _tmpSourceRelativePath = _stmt.getText(_columnIndexOfSourceRelativePath)
          val _tmpSourceName: String
          _tmpSourceName = _stmt.getText(_columnIndexOfSourceName)
          val _tmpTargetVolume: String
          _tmpTargetVolume = _stmt.getText(_columnIndexOfTargetVolume)
          val _tmpTargetRelativePath: String
          _tmpTargetRelativePath = _stmt.getText(_columnIndexOfTargetRelativePath)
          val _tmpTargetName: String
          _tmpTargetName = _stmt.getText(_columnIndexOfTargetName)
          val _tmpState: ItemState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfState)
          _tmpState = __converters.stringToItemState(_tmp_1)
          val _tmpReasonKind: ReasonKind?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReasonKind)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReasonKind)
          }
          _tmpReasonKind = if (_tmp_2 == null) null else __converters.stringToReasonKind(_tmp_2)
          val _tmpReasonCode: String?
          if (_stmt.isNull(_columnIndexOfReasonCode)) {
            _tmpReasonCode = null
          } else {
            _tmpReasonCode = _stmt.getText(_columnIndexOfReasonCode)
          }
          val _tmpReasonMessage: String?
          if (_stmt.isNull(_columnIndexOfReasonMessage)) {
            _tmpReasonMessage = null
          } else {
            _tmpReasonMessage = _stmt.getText(_columnIndexOfReasonMessage)
          }
          val _tmpNewVolume: String?
          if (_stmt.isNull(_columnIndexOfNewVolume)) {
            _tmpNewVolume = null
          } else {
            _tmpNewVolume = _stmt.getText(_columnIndexOfNewVolume)
          }
          val _tmpNewKind: MediaKind?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfNewKind)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfNewKind)
          }
          _tmpNewKind = if (_tmp_3 == null) null else __converters.stringToKind(_tmp_3)
          val _tmpNewMediaId: Long?
          if (_stmt.isNull(_columnIndexOfNewMediaId)) {
            _tmpNewMediaId = null
          } else {
            _tmpNewMediaId = _stmt.getLong(_columnIndexOfNewMediaId)
          }
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          val _tmpSourceSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSourceSizeBytes)) {
            _tmpSourceSizeBytes = null
          } else {
            _tmpSourceSizeBytes = _stmt.getLong(_columnIndexOfSourceSizeBytes)
          }
          val _tmpSourceDateModifiedMs: Long?
          if (_stmt.isNull(_columnIndexOfSourceDateModifiedMs)) {
            _tmpSourceDateModifiedMs = null
          } else {
            _tmpSourceDateModifiedMs = _stmt.getLong(_columnIndexOfSourceDateModifiedMs)
          }
          _item =
              OperationItemEntity(_tmpOperationId,_tmpVolume,_tmpKind,_tmpMediaId,_tmpSourceRelativePath,_tmpSourceName,_tmpTargetVolume,_tmpTargetRelativePath,_tmpTargetName,_tmpState,_tmpReasonKind,_tmpReasonCode,_tmpReasonMessage,_tmpNewVolume,_tmpNewKind,_tmpNewMediaId,_tmpUpdatedAtMs,_tmpSourceSizeBytes,_tmpSourceDateModifiedMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Collects each distinct triple of newVolume, newKind and newMediaId among items in the given
   * state, aliased to volume, kind and mediaId so the columns line up with NewRefRow. Items with
   * any of the three columns NULL are excluded by the WHERE clause. For example, three items in
   * that state pointing at the same new media yield a single row.
   */
  public override suspend fun distinctNewRefs(state: ItemState): List<NewRefRow> {
    val _sql: String = "SELECT DISTINCT newVolume AS volume, newKind AS kind, newMediaId AS mediaId FROM operation_item WHERE state = ? AND newVolume IS NOT NULL AND newKind IS NOT NULL AND newMediaId IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __converters.itemStateToString(state))
        // The select list is explicit, so column positions 0, 1 and 2 are fixed and no name lookup
        // is needed. The IS NOT NULL filters are why these columns are read without isNull checks.
        val _columnIndexOfVolume: Int = 0
        val _columnIndexOfKind: Int = 1
        val _columnIndexOfMediaId: Int = 2
        val _result: MutableList<NewRefRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: NewRefRow
          val _tmpVolume: String
          _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          val _tmpKind: MediaKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          // The aliased kind column holds newKind text, which was written with kindToString, so
          // stringToKind decodes it.
          _tmpKind = __converters.stringToKind(_tmp)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          _item = NewRefRow(_tmpVolume,_tmpKind,_tmpMediaId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts items for each pair of operationId and state. An operation contributes one row per
   * state it has at least one item in. States with no items produce no row rather than a zero
   * count, and operations with no items do not appear at all. For example, an operation with 3
   * items in one state and 1 in another returns two rows, with counts 3 and 1.
   */
  public override suspend fun stateCounts(): List<StateCountRow> {
    val _sql: String = "SELECT operationId, state, COUNT(*) AS count FROM operation_item GROUP BY operationId, state"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The select list is explicit, so operationId, state and count sit at fixed positions 0, 1
        // and 2.
        val _columnIndexOfOperationId: Int = 0
        val _columnIndexOfState: Int = 1
        val _columnIndexOfCount: Int = 2
        val _result: MutableList<StateCountRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: StateCountRow
          val _tmpOperationId: String
          _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          val _tmpState: ItemState
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfState)
          _tmpState = __converters.stringToItemState(_tmp)
          val _tmpCount: Int
          // COUNT(*) comes back as a long and is narrowed with toInt to fit StateCountRow.
          _tmpCount = _stmt.getLong(_columnIndexOfCount).toInt()
          _item = StateCountRow(_tmpOperationId,_tmpState,_tmpCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches the items of several operations in one query. Rows are grouped by operationId in
   * ascending text order, and within each operation they are in rowid order.
   */
  public override suspend fun itemsOfOperations(operationIds: List<String>): List<OperationItemEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The SQL is built on each call because the IN list needs one placeholder per id. For example,
    // ids a and b give IN (?,?), with a bound at 1 and b at 2. An empty list gives IN (), which
    // SQLite accepts and which matches no row, so the result is empty.
    _stringBuilder.append("SELECT * FROM operation_item WHERE operationId IN (")
    val _inputSize: Int = operationIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY operationId, rowid")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the ids in list order starting at 1, which lines up with the placeholders
        // appendPlaceholders wrote. Duplicate ids only repeat a value inside the IN list and do
        // not duplicate rows.
        for (_item: String in operationIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Column indexes are resolved by name as in items, because SELECT * returns table order.
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfSourceRelativePath: Int = getColumnIndexOrThrow(_stmt, "sourceRelativePath")
        val _columnIndexOfSourceName: Int = getColumnIndexOrThrow(_stmt, "sourceName")
        val _columnIndexOfTargetVolume: Int = getColumnIndexOrThrow(_stmt, "targetVolume")
        val _columnIndexOfTargetRelativePath: Int = getColumnIndexOrThrow(_stmt, "targetRelativePath")
        val _columnIndexOfTargetName: Int = getColumnIndexOrThrow(_stmt, "targetName")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfReasonKind: Int = getColumnIndexOrThrow(_stmt, "reasonKind")
        val _columnIndexOfReasonCode: Int = getColumnIndexOrThrow(_stmt, "reasonCode")
        val _columnIndexOfReasonMessage: Int = getColumnIndexOrThrow(_stmt, "reasonMessage")
        val _columnIndexOfNewVolume: Int = getColumnIndexOrThrow(_stmt, "newVolume")
        val _columnIndexOfNewKind: Int = getColumnIndexOrThrow(_stmt, "newKind")
        val _columnIndexOfNewMediaId: Int = getColumnIndexOrThrow(_stmt, "newMediaId")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _columnIndexOfSourceSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sourceSizeBytes")
        val _columnIndexOfSourceDateModifiedMs: Int = getColumnIndexOrThrow(_stmt, "sourceDateModifiedMs")
        val _result: MutableList<OperationItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: OperationItemEntity
          val _tmpOperationId: String
          _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          val _tmpVolume: String
          _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          val _tmpKind: MediaKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = __converters.stringToKind(_tmp)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          val _tmpSourceRelativePath: String
          _tmpSourceRelativePath = _stmt.getText(_columnIndexOfSourceRelativePath)
          val _tmpSourceName: String
          _tmpSourceName = _stmt.getText(_columnIndexOfSourceName)
          val _tmpTargetVolume: String
          _tmpTargetVolume = _stmt.getText(_columnIndexOfTargetVolume)
          val _tmpTargetRelativePath: String
          _tmpTargetRelativePath = _stmt.getText(_columnIndexOfTargetRelativePath)
          val _tmpTargetName: String
          _tmpTargetName = _stmt.getText(_columnIndexOfTargetName)
          val _tmpState: ItemState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfState)
          _tmpState = __converters.stringToItemState(_tmp_1)
          val _tmpReasonKind: ReasonKind?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReasonKind)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReasonKind)
          }
          _tmpReasonKind = if (_tmp_2 == null) null else __converters.stringToReasonKind(_tmp_2)
          val _tmpReasonCode: String?
          if (_stmt.isNull(_columnIndexOfReasonCode)) {
            _tmpReasonCode = null
          } else {
            _tmpReasonCode = _stmt.getText(_columnIndexOfReasonCode)
          }
          val _tmpReasonMessage: String?
          if (_stmt.isNull(_columnIndexOfReasonMessage)) {
            _tmpReasonMessage = null
          } else {
            _tmpReasonMessage = _stmt.getText(_columnIndexOfReasonMessage)
          }
          val _tmpNewVolume: String?
          if (_stmt.isNull(_columnIndexOfNewVolume)) {
            _tmpNewVolume = null
          } else {
            _tmpNewVolume = _stmt.getText(_columnIndexOfNewVolume)
          }
          val _tmpNewKind: MediaKind?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfNewKind)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfNewKind)
          }
          _tmpNewKind = if (_tmp_3 == null) null else __converters.stringToKind(_tmp_3)
          val _tmpNewMediaId: Long?
          if (_stmt.isNull(_columnIndexOfNewMediaId)) {
            _tmpNewMediaId = null
          } else {
            _tmpNewMediaId = _stmt.getLong(_columnIndexOfNewMediaId)
          }
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          val _tmpSourceSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSourceSizeBytes)) {
            _tmpSourceSizeBytes = null
          } else {
            _tmpSourceSizeBytes = _stmt.getLong(_columnIndexOfSourceSizeBytes)
          }
          val _tmpSourceDateModifiedMs: Long?
          if (_stmt.isNull(_columnIndexOfSourceDateModifiedMs)) {
            _tmpSourceDateModifiedMs = null
          } else {
            _tmpSourceDateModifiedMs = _stmt.getLong(_columnIndexOfSourceDateModifiedMs)
          }
          _item_1 =
              OperationItemEntity(_tmpOperationId,_tmpVolume,_tmpKind,_tmpMediaId,_tmpSourceRelativePath,_tmpSourceName,_tmpTargetVolume,_tmpTargetRelativePath,_tmpTargetName,_tmpState,_tmpReasonKind,_tmpReasonCode,_tmpReasonMessage,_tmpNewVolume,_tmpNewKind,_tmpNewMediaId,_tmpUpdatedAtMs,_tmpSourceSizeBytes,_tmpSourceDateModifiedMs)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns distinct pairs of operationId and targetRelativePath, with the path aliased to path
   * for DestinationRow. targetVolume and targetName are not selected. Items with the same relative
   * path on different volumes, or with different names in one folder, collapse into one row for
   * that operation.
   */
  public override suspend fun destinationRows(): List<DestinationRow> {
    val _sql: String = "SELECT DISTINCT operationId, targetRelativePath AS path FROM operation_item"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Both columns are named in the select list, so their positions 0 and 1 are fixed.
        val _columnIndexOfOperationId: Int = 0
        val _columnIndexOfPath: Int = 1
        val _result: MutableList<DestinationRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: DestinationRow
          val _tmpOperationId: String
          _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _item = DestinationRow(_tmpOperationId,_tmpPath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the ids of operations that have at least one item whose state text is in
   * nonTerminalStates, or whose reasonKind and reasonCode both equal the given texts. The
   * arguments are bound as raw text and do not pass through __converters. Callers must therefore
   * pass the same strings the converters write for states and reason kinds.
   */
  public override suspend fun operationsNeedingAttention(
    nonTerminalStates: List<String>,
    moveFailureKind: String,
    notVerifiedCode: String,
  ): List<String> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // For two states, the finished SQL reads state IN (?,?) OR (reasonKind = ? AND reasonCode =
    // ?), which takes four parameters in total.
    _stringBuilder.append("SELECT DISTINCT operationId FROM operation_item WHERE state IN (")
    val _inputSize: Int = nonTerminalStates.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") OR (reasonKind = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND reasonCode = ")
    _stringBuilder.append("?")
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The state texts fill positions 1 to n, where n is the list size, in list order.
        for (_item: String in nonTerminalStates) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The two trailing parameters sit after the IN list, at 1 + n and 2 + n; with two states
        // they land at 3 and 4. An empty nonTerminalStates gives IN (), which matches nothing and
        // leaves only the reason test. A row with NULL reasonKind or reasonCode fails that test.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, moveFailureKind)
        _argIndex = 1 + _inputSize + 1
        _stmt.bindText(_argIndex, notVerifiedCode)
        val _result: MutableList<String> = mutableListOf()
        // DISTINCT returns each operationId once, even when many of its items match. Column 0 is
        // the only selected column, and with no ORDER BY the order of ids is not fixed.
        while (_stmt.step()) {
          val _item_1: String
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * getRequiredConverters returns an empty list, so no converter instance is declared as needed
   * from outside; Converters is constructed directly in __converters.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
