/*
 * Implements MediaLocationDao over Room's SQLite connection API. upsert hands the rows to an
 * insert adapter that binds each entity into an INSERT OR REPLACE statement. findAll and delete
 * build their SQL at call time with one placeholder per mediaId, then bind volume, kind and ids in
 * that order; findAll also maps each result row back into a MediaLocationEntity. MediaKind goes
 * through the shared Converters instance, while LocationStatus uses the private name mappings at
 * the end.
 */
package com.velmevio.mobile.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.velmevio.mobile.domain.media.LocationStatus
import com.velmevio.mobile.domain.media.MediaKind

import kotlin.reflect.KClass

@Suppress(
    names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"],
)
public class MediaLocationDao_Impl(
    __db: RoomDatabase,
) : MediaLocationDao {
    private val __db: RoomDatabase

    /**
     * The insert adapter, findAll and delete all share this instance to convert MediaKind to and
     * from text.
     */
    private val __converters: Converters = Converters()

    /**
     * The column order in the INSERT must match the bind indexes 1 to 10 used in bind below, so
     * adding a field to MediaLocationEntity means updating both.
     */
    private val __insertAdapterOfMediaLocationEntity: EntityInsertAdapter<MediaLocationEntity>
            = object : EntityInsertAdapter<MediaLocationEntity>() {
        protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `media_location` (`volume`,`kind`,`mediaId`,`dateModifiedMs`,`sizeBytes`,`status`,`stateCode`,`countryCode`,`readerVersion`,`updatedAtMs`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: MediaLocationEntity) {
            statement.bindText(1, entity.volume)
            statement.bindText(2, __converters.kindToString(entity.kind))
            statement.bindLong(3, entity.mediaId)
            statement.bindLong(4, entity.dateModifiedMs)
            statement.bindLong(5, entity.sizeBytes)
            statement.bindText(6, __LocationStatus_enumToString(entity.status))
            // A null code is bound as SQL NULL explicitly, since bindText takes only a non-null
            // String.
            val _tmpStateCode: String? = entity.stateCode
            if (_tmpStateCode == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, _tmpStateCode)
            }
            val _tmpCountryCode: String? = entity.countryCode
            if (_tmpCountryCode == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpCountryCode)
            }
            // readerVersion is an Int, but SQLite integers bind as Long, so it is widened here and
            // narrowed back with toInt in findAll.
            statement.bindLong(9, entity.readerVersion.toLong())
            statement.bindLong(10, entity.updatedAtMs)
        }
    }

    init {
        this.__db = __db
    }

    /**
     * Runs as a write inside a transaction, so a batch is stored all together, or not at all if an
     * insert throws.
     */
    public override suspend fun upsert(rows: List<MediaLocationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfMediaLocationEntity.insert(_connection, rows)
    }

    public override suspend fun findAll(
        volume: String,
        kind: MediaKind,
        mediaIds: List<Long>,
    ): List<MediaLocationEntity> {
        // The IN list length depends on the input, so the SQL is assembled per call: for mediaIds
        // [10, 20, 30], appendPlaceholders adds three comma-separated placeholders and the
        // statement ends with mediaId IN (?,?,?).
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM media_location WHERE volume = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND kind = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND mediaId IN (")
        val _inputSize: Int = mediaIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Runs read-only and without a transaction, and the collected list, as the block's last
        // expression, becomes the return value.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Bind indexes start at 1: volume takes 1, kind takes 2 and the ids take 3 onward,
                // so with three ids they land at 3, 4 and 5, matching the placeholder order built
                // above.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, volume)
                _argIndex = 2
                _stmt.bindText(_argIndex, __converters.kindToString(kind))
                _argIndex = 3
                for (_item: Long in mediaIds) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                // Columns are located by name once, before stepping, because SELECT * leaves their
                // positions to the table layout; a missing column throws here rather than partway
                // through a row.
                val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
                val _columnIndexOfDateModifiedMs: Int = getColumnIndexOrThrow(_stmt, "dateModifiedMs")
                val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfStateCode: Int = getColumnIndexOrThrow(_stmt, "stateCode")
                val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "countryCode")
                val _columnIndexOfReaderVersion: Int = getColumnIndexOrThrow(_stmt, "readerVersion")
                val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
                val _result: MutableList<MediaLocationEntity> = mutableListOf()
                // Each step moves to the next matching row, and the loop ends when step returns
                // false, so no match yields an empty list.
                while (_stmt.step()) {
                    val _item_1: MediaLocationEntity
                    val _tmpVolume: String
                    _tmpVolume = _stmt.getText(_columnIndexOfVolume)
                    val _tmpKind: MediaKind
                    _tmpKind = __converters.stringToKind(_stmt.getText(_columnIndexOfKind))
                    val _tmpMediaId: Long
                    _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId)
                    val _tmpDateModifiedMs: Long
                    _tmpDateModifiedMs = _stmt.getLong(_columnIndexOfDateModifiedMs)
                    val _tmpSizeBytes: Long
                    _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
                    val _tmpStatus: LocationStatus
                    // Status text goes through the private mapping below, which throws
                    // IllegalArgumentException on any name it does not list.
                    _tmpStatus = __LocationStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
                    // A NULL in stateCode or countryCode is detected with isNull first and kept as
                    // Kotlin null instead of being read as text.
                    val _tmpStateCode: String?
                    if (_stmt.isNull(_columnIndexOfStateCode)) {
                        _tmpStateCode = null
                    } else {
                        _tmpStateCode = _stmt.getText(_columnIndexOfStateCode)
                    }
                    val _tmpCountryCode: String?
                    if (_stmt.isNull(_columnIndexOfCountryCode)) {
                        _tmpCountryCode = null
                    } else {
                        _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
                    }
                    val _tmpReaderVersion: Int
                    _tmpReaderVersion = _stmt.getLong(_columnIndexOfReaderVersion).toInt()
                    val _tmpUpdatedAtMs: Long
                    _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
                    _item_1 =
                            MediaLocationEntity(_tmpVolume,_tmpKind,_tmpMediaId,_tmpDateModifiedMs,_tmpSizeBytes,_tmpStatus,_tmpStateCode,_tmpCountryCode,_tmpReaderVersion,_tmpUpdatedAtMs)
                    _result.add(_item_1)
                }
                _result
            } finally {
                // Closing in finally releases the prepared statement even when binding, conversion
                // or entity construction throws.
                _stmt.close()
            }
        }
    }

    public override suspend fun delete(
        volume: String,
        kind: MediaKind,
        mediaIds: List<Long>,
    ): Unit {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM media_location WHERE volume = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND kind = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND mediaId IN (")
        val _inputSize: Int = mediaIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Runs as a write inside a transaction, and the DELETE executes on the single step call;
        // rows with another volume, kind or id are left untouched.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, volume)
                _argIndex = 2
                _stmt.bindText(_argIndex, __converters.kindToString(kind))
                _argIndex = 3
                for (_item: Long in mediaIds) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * The when covers every LocationStatus constant with no else, so adding a constant fails
     * compilation here until it is mapped; the text written must match the branches in
     * __LocationStatus_stringToEnum.
     */
    private fun __LocationStatus_enumToString(_value: LocationStatus): String = when (_value) {
        LocationStatus.RESOLVED -> "RESOLVED"
        LocationStatus.ABROAD -> "ABROAD"
        LocationStatus.NO_LOCATION_DATA -> "NO_LOCATION_DATA"
        LocationStatus.UNREADABLE -> "UNREADABLE"
        LocationStatus.CONSENT_OFF -> "CONSENT_OFF"
        LocationStatus.GEOCODER_UNAVAILABLE -> "GEOCODER_UNAVAILABLE"
        LocationStatus.FAILED -> "FAILED"
        LocationStatus.PENDING -> "PENDING"
    }

    /**
     * Inverts the mapping above; a stored name with no branch, such as one left behind after a
     * constant is renamed, reaches else and throws.
     */
    private fun __LocationStatus_stringToEnum(_value: String): LocationStatus = when (_value) {
        "RESOLVED" -> LocationStatus.RESOLVED
        "ABROAD" -> LocationStatus.ABROAD
        "NO_LOCATION_DATA" -> LocationStatus.NO_LOCATION_DATA
        "UNREADABLE" -> LocationStatus.UNREADABLE
        "CONSENT_OFF" -> LocationStatus.CONSENT_OFF
        "GEOCODER_UNAVAILABLE" -> LocationStatus.GEOCODER_UNAVAILABLE
        "FAILED" -> LocationStatus.FAILED
        "PENDING" -> LocationStatus.PENDING
        else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
    }

    public companion object {
        /**
         * Reports no converter classes that must be supplied from outside, since Converters is
         * created directly in __converters.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
