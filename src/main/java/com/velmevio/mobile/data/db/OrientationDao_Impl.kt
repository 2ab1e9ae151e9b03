/*
 * Stores and reads two kinds of per-item orientation records in SQLite through Room: cached reader
 * results in orientation_cache and user-chosen values in orientation_override. Both tables are
 * addressed by volume, media kind and media id. Writes go through two insert adapters that bind
 * entity fields to positional parameters, converting kind and orientation to text with one shared
 * Converters instance. Reads prepare a statement, bind the same key values, map each row back to
 * an entity and close the statement. Every call runs inside performSuspending on the supplied
 * database: writes in a transaction, reads without one.
 */
package com.velmevio.mobile.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.Orientation
import kotlin.reflect.KClass

/**
 * Implements OrientationDao over one RoomDatabase and keeps no per-call state, so each method
 * stands alone and callers need no particular call order.
 */
@Suppress("ktlint")
public class OrientationDao_Impl(
    private val __db: RoomDatabase,
) : OrientationDao {
  /**
   * One instance serves every bind and every read here, so a kind or orientation written by an
   * adapter is read back by the matching string-to-value method of the same object.
   */
  private val converters: Converters = Converters()

  /**
   * Reused for every cache write. bind fills the eleven parameters in the exact order of the
   * column list in createQuery, so adding or moving a column means changing both together.
   */
  private val __insertAdapterOfOrientationCacheEntity: EntityInsertAdapter<OrientationCacheEntity> = object : EntityInsertAdapter<OrientationCacheEntity>() {
    // OR REPLACE makes a write that collides with an existing row on a unique key delete that row
    // and store the new one, so writing the same item again overwrites it rather than failing.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `orientation_cache` (`volume`,`kind`,`mediaId`,`dateModifiedMs`,`sizeBytes`,`width`,`height`,`rotation`,`orientation`,`readerVersion`,`readAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: OrientationCacheEntity) {
      statement.bindText(1, entity.volume)
      statement.bindText(2, converters.kindToString(entity.kind))
      statement.bindLong(3, entity.mediaId)
      statement.bindLong(4, entity.dateModifiedMs)
      statement.bindLong(5, entity.sizeBytes)
      // Width, height and rotation may be unknown. Null is stored as SQL NULL rather than a
      // number, and findCache and findCaches check isNull before reading, so the null comes back
      // intact.
      val _tmpWidth: Int? = entity.width
      if (_tmpWidth == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmpWidth.toLong())
      }
      val _tmpHeight: Int? = entity.height
      if (_tmpHeight == null) {
        statement.bindNull(7)
      } else {
        statement.bindLong(7, _tmpHeight.toLong())
      }
      val _tmpRotation: Int? = entity.rotation
      if (_tmpRotation == null) {
        statement.bindNull(8)
      } else {
        statement.bindLong(8, _tmpRotation.toLong())
      }
      statement.bindText(9, converters.orientationToString(entity.orientation))
      // Stored as a 64-bit integer and narrowed back with toInt on read; the value starts as an
      // Int, so the round trip is exact.
      statement.bindLong(10, entity.readerVersion.toLong())
      statement.bindLong(11, entity.readAt)
    }
  }

  /**
   * Same pattern for overrides: five parameters in column order. Because volume, kind and mediaId
   * form the primary key, OR REPLACE keeps at most one override per item, and the latest write
   * wins.
   */
  private val __insertAdapterOfOrientationOverrideEntity: EntityInsertAdapter<OrientationOverrideEntity> = object : EntityInsertAdapter<OrientationOverrideEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `orientation_override` (`volume`,`kind`,`mediaId`,`orientation`,`updatedAt`) VALUES (?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: OrientationOverrideEntity) {
      statement.bindText(1, entity.volume)
      statement.bindText(2, converters.kindToString(entity.kind))
      statement.bindLong(3, entity.mediaId)
      statement.bindText(4, converters.orientationToString(entity.orientation))
      statement.bindLong(5, entity.updatedAt)
    }
  }

  /**
   * Writes the whole list with one prepared insert in a single transaction (the third argument),
   * so an exception on any row rolls back every row of this call; an empty list writes nothing.
   */
  public override suspend fun upsertCache(rows: List<OrientationCacheEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOrientationCacheEntity.insert(_connection, rows)
  }

  /**
   * Creates or replaces the single override for the entity's key, in its own write transaction.
   */
  public override suspend fun upsertOverride(row: OrientationOverrideEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOrientationOverrideEntity.insert(_connection, row)
  }

  public override suspend fun findCache(
    volume: String,
    kind: MediaKind,
    mediaId: Long,
  ): OrientationCacheEntity? {
    val _sql: String = "SELECT * FROM orientation_cache WHERE volume = ? AND kind = ? AND mediaId = ?"
    // The arguments true and false mark this as a read-only call outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a column lookup or converter throws, so
      // no prepared statement is left open on the connection.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, volume)
        _argIndex = 2
        _stmt.bindText(_argIndex, converters.kindToString(kind))
        _argIndex = 3
        _stmt.bindLong(_argIndex, mediaId)
        // SELECT * gives no fixed column order, so each index is looked up by name once before
        // stepping. A column missing from the table throws here instead of reading the wrong
        // field.
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfDateModifiedMs: Int = getColumnIndexOrThrow(_stmt, "dateModifiedMs")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfRotation: Int = getColumnIndexOrThrow(_stmt, "rotation")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfReaderVersion: Int = getColumnIndexOrThrow(_stmt, "readerVersion")
        val _columnIndexOfReadAt: Int = getColumnIndexOrThrow(_stmt, "readAt")
        val _result: OrientationCacheEntity?
        if (_stmt.step()) {
          val _tmpVolume: String
          _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          val _tmpKind: MediaKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = converters.stringToKind(_tmp)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          val _tmpDateModifiedMs: Long
          _tmpDateModifiedMs = _stmt.getLong(_columnIndexOfDateModifiedMs)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpRotation: Int?
          if (_stmt.isNull(_columnIndexOfRotation)) {
            _tmpRotation = null
          } else {
            _tmpRotation = _stmt.getLong(_columnIndexOfRotation).toInt()
          }
          val _tmpOrientation: Orientation
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfOrientation)
          // Orientation is stored as text and turned back into the enum by the same converters
          // used on write.
          _tmpOrientation = converters.stringToOrientation(_tmp_1)
          val _tmpReaderVersion: Int
          _tmpReaderVersion = _stmt.getLong(_columnIndexOfReaderVersion).toInt()
          val _tmpReadAt: Long
          _tmpReadAt = _stmt.getLong(_columnIndexOfReadAt)
          _result = OrientationCacheEntity(_tmpVolume,_tmpKind,_tmpMediaId,_tmpDateModifiedMs,_tmpSizeBytes,_tmpWidth,_tmpHeight,_tmpRotation,_tmpOrientation,_tmpReaderVersion,_tmpReadAt)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findCaches(
    volume: String,
    kind: MediaKind,
    mediaIds: List<Long>,
  ): List<OrientationCacheEntity> {
    // The IN list needs one placeholder per id, so the SQL is built on each call: for mediaIds [5,
    // 9, 12] it ends in mediaId IN (?,?,?).
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM orientation_cache WHERE volume = ? AND kind = ? AND mediaId IN (")
    val _inputSize: Int = mediaIds.size
    // Each id takes one bound parameter, so a very long list can exceed SQLite's limit on
    // parameters per statement and fail when prepared.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, volume)
        _argIndex = 2
        _stmt.bindText(_argIndex, converters.kindToString(kind))
        _argIndex = 3
        // Ids are bound from index 3 on, after volume and kind; in the example above, 5, 9 and 12
        // go to parameters 3, 4 and 5. An empty list leaves IN () with nothing bound, which SQLite
        // accepts and which matches no row.
        for (_item: Long in mediaIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // Indexes are resolved once and reused for every row in the loop below.
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfDateModifiedMs: Int = getColumnIndexOrThrow(_stmt, "dateModifiedMs")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfRotation: Int = getColumnIndexOrThrow(_stmt, "rotation")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfReaderVersion: Int = getColumnIndexOrThrow(_stmt, "readerVersion")
        val _columnIndexOfReadAt: Int = getColumnIndexOrThrow(_stmt, "readAt")
        val _result: MutableList<OrientationCacheEntity> = mutableListOf()
        // Each matching row becomes one entity. There is no ORDER BY, so the list order is not
        // tied to mediaIds; ids without a row are simply absent, and a repeated id still yields
        // its row only once.
        while (_stmt.step()) {
          val _item_1: OrientationCacheEntity
          val _tmpVolume: String
          _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          val _tmpKind: MediaKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = converters.stringToKind(_tmp)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          val _tmpDateModifiedMs: Long
          _tmpDateModifiedMs = _stmt.getLong(_columnIndexOfDateModifiedMs)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpRotation: Int?
          if (_stmt.isNull(_columnIndexOfRotation)) {
            _tmpRotation = null
          } else {
            _tmpRotation = _stmt.getLong(_columnIndexOfRotation).toInt()
          }
          val _tmpOrientation: Orientation
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfOrientation)
          _tmpOrientation = converters.stringToOrientation(_tmp_1)
          val _tmpReaderVersion: Int
          _tmpReaderVersion = _stmt.getLong(_columnIndexOfReaderVersion).toInt()
          val _tmpReadAt: Long
          _tmpReadAt = _stmt.getLong(_columnIndexOfReadAt)
          _item_1 = OrientationCacheEntity(_tmpVolume,_tmpKind,_tmpMediaId,_tmpDateModifiedMs,_tmpSizeBytes,_tmpWidth,_tmpHeight,_tmpRotation,_tmpOrientation,_tmpReaderVersion,_tmpReadAt)
          _result.add(_item_1)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findOverride(
    volume: String,
    kind: MediaKind,
    mediaId: Long,
  ): OrientationOverrideEntity? {
    // Volume, kind and mediaId form this table's primary key, so at most one row can match.
    val _sql: String = "SELECT * FROM orientation_override WHERE volume = ? AND kind = ? AND mediaId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, volume)
        _argIndex = 2
        _stmt.bindText(_argIndex, converters.kindToString(kind))
        _argIndex = 3
        _stmt.bindLong(_argIndex, mediaId)
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: OrientationOverrideEntity?
        if (_stmt.step()) {
          val _tmpVolume: String
          _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          val _tmpKind: MediaKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = converters.stringToKind(_tmp)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          val _tmpOrientation: Orientation
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfOrientation)
          _tmpOrientation = converters.stringToOrientation(_tmp_1)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = OrientationOverrideEntity(_tmpVolume,_tmpKind,_tmpMediaId,_tmpOrientation,_tmpUpdatedAt)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findOverrides(
    volume: String,
    kind: MediaKind,
    mediaIds: List<Long>,
  ): List<OrientationOverrideEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // Uses the same per-call IN list and bind numbering as findCaches, applied to the override
    // table. Because of the primary key, the result has at most one entry per distinct id.
    _stringBuilder.append("SELECT * FROM orientation_override WHERE volume = ? AND kind = ? AND mediaId IN (")
    val _inputSize: Int = mediaIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, volume)
        _argIndex = 2
        _stmt.bindText(_argIndex, converters.kindToString(kind))
        _argIndex = 3
        for (_item: Long in mediaIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // As in findCaches, names are resolved once before the loop, and a missing column throws
        // before any row is read.
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<OrientationOverrideEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: OrientationOverrideEntity
          val _tmpVolume: String
          _tmpVolume = _stmt.getText(_columnIndexOfVolume)
          val _tmpKind: MediaKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = converters.stringToKind(_tmp)
          val _tmpMediaId: Long
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
          val _tmpOrientation: Orientation
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfOrientation)
          _tmpOrientation = converters.stringToOrientation(_tmp_1)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item_1 = OrientationOverrideEntity(_tmpVolume,_tmpKind,_tmpMediaId,_tmpOrientation,_tmpUpdatedAt)
          _result.add(_item_1)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteOverride(
    volume: String,
    kind: MediaKind,
    mediaId: Long,
  ): Unit {
    val _sql: String = "DELETE FROM orientation_override WHERE volume = ? AND kind = ? AND mediaId = ?"
    // Runs as a write in its own transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, volume)
        _argIndex = 2
        _stmt.bindText(_argIndex, converters.kindToString(kind))
        _argIndex = 3
        _stmt.bindLong(_argIndex, mediaId)
        // A single step runs the DELETE. Deleting an item that has no override changes nothing and
        // reports nothing, since this method returns Unit.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Lists no converter classes for the database to provide, because this DAO constructs the
     * Converters it needs itself.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
