/*
 * Implements ProfileDao on Room for the profile table. Insert and update go through two statement
 * adapters built once in init, and each binds an entity's seven columns in the same order as its
 * SQL; update binds the id a second time for its WHERE clause. Reads prepare a statement on the
 * connection Room hands in, close it in finally, and map each row through one shared reader.
 * observeAll is the only method returning a Flow and re-runs its query whenever the profile table
 * is invalidated, while the others are suspend calls that run once.
 */
package com.velmevio.mobile.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ProfileDao_Impl(
  __db: RoomDatabase,
) : ProfileDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfProfileEntity: EntityInsertAdapter<ProfileEntity>

  private val __updateAdapterOfProfileEntity: EntityDeleteOrUpdateAdapter<ProfileEntity>
  init {
    this.__db = __db
    // With OR ABORT, a row that breaks a table constraint makes the insert throw instead of being
    // replaced or skipped.
    this.__insertAdapterOfProfileEntity = object : EntityInsertAdapter<ProfileEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `profile` (`id`,`name`,`enabled`,`schemaVersion`,`payload`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProfileEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // SQLite has no boolean type, so enabled is stored as 1 or 0.
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        statement.bindLong(4, entity.schemaVersion.toLong())
        statement.bindText(5, entity.payload)
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
      }
    }
    this.__updateAdapterOfProfileEntity = object : EntityDeleteOrUpdateAdapter<ProfileEntity>() {
      // The id is both set and matched, bound from the same entity.id, so it never changes; an id
      // with no row changes nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `profile` SET `id` = ?,`name` = ?,`enabled` = ?,`schemaVersion` = ?,`payload` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ProfileEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        statement.bindLong(4, entity.schemaVersion.toLong())
        statement.bindText(5, entity.payload)
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
        statement.bindText(8, entity.id)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction.
   */
  public override suspend fun insert(row: ProfileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProfileEntity.insert(_connection, row)
  }

  /**
   * Returns the number of rows the adapter changed: 1 for a matching id and 0 otherwise.
   */
  public override suspend fun update(row: ProfileEntity): Int = performSuspending(__db, false, true) { _connection ->
    var _result: Int = 0
    _result += __updateAdapterOfProfileEntity.handle(_connection, row)
    _result
  }

  public override fun observeAll(): Flow<List<ProfileEntity>> {
    // NOCASE folds only ASCII letters, so alpha sorts before Beta, but letters outside ASCII still
    // compare by case.
    val _sql: String = "SELECT * FROM profile ORDER BY name COLLATE NOCASE ASC"
    // The flow is tied to the profile table: any change to it re-runs this query and emits a fresh
    // list, read outside a transaction.
    return createFlow(__db, false, arrayOf("profile")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<ProfileEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__readProfileEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun find(id: String): ProfileEntity? {
    val _sql: String = "SELECT * FROM profile WHERE id = ?"
    // Read-only and outside a transaction; only the first matching row is read, and no match gives
    // null.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: ProfileEntity?
        if (_stmt.step()) {
          _result = __readProfileEntity(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: String): Int {
    val _sql: String = "DELETE FROM profile WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        // Returns how many rows the DELETE removed, which is 0 when no profile has that id.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  private fun __readProfileEntity(_stmt: SQLiteStatement): ProfileEntity {
    // Columns are looked up by name on each call, so the column order of SELECT * does not matter;
    // a missing column throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
    val _columnIndexOfSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "schemaVersion")
    val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    // Any non-zero value reads as true, the counterpart of the 1 or 0 written on insert and
    // update.
    val _tmpEnabled: Boolean = _stmt.getLong(_columnIndexOfEnabled).toInt() != 0
    return ProfileEntity(
      _stmt.getText(_columnIndexOfId),
      _stmt.getText(_columnIndexOfName),
      _tmpEnabled,
      _stmt.getLong(_columnIndexOfSchemaVersion).toInt(),
      _stmt.getText(_columnIndexOfPayload),
      _stmt.getLong(_columnIndexOfCreatedAt),
      _stmt.getLong(_columnIndexOfUpdatedAt),
    )
  }

  public companion object {
    /**
     * The entity needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
