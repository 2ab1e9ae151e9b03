/*
 * Implements the app's Room database: it creates, opens, checks, clears and tracks changes in nine
 * SQLite tables, and it hands out one shared data-access object per DAO type. The open delegate
 * made in createOpenDelegate carries the schema. createAllTables builds the schema on a fresh
 * file. onOpen turns on foreign keys and starts change tracking on each connection.
 * onValidateSchema compares each live table with the layout this class expects. The table names
 * repeated in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables must stay in step, because each of these methods lists them on its own.
 */
package com.velmevio.mobile.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import kotlin.Lazy
import kotlin.reflect.KClass

/**
 * Concrete AppDatabase that Room's base class drives: the base class calls createOpenDelegate,
 * createInvalidationTracker and the converter and auto-migration hooks while the database is built
 * and opened, and app code reaches the tables only through the five DAO accessors at the bottom.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "RedundantWriteOnlyAssignment", "USELESS_CAST")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first use and bound to this database instance; Kotlin's default lazy is
   * synchronized, so concurrent first calls still share one instance for the life of the database.
   */
  private val _orientationDao: Lazy<OrientationDao> = lazy {
    OrientationDao_Impl(this)
  }

  /**
   * Same lazy pattern as the field above: no OperationDao_Impl exists until operationDao() is
   * first called.
   */
  private val _operationDao: Lazy<OperationDao> = lazy {
    OperationDao_Impl(this)
  }

  /**
   * Created on the first call to profileDao(), then reused for every later call.
   */
  private val _profileDao: Lazy<ProfileDao> = lazy {
    ProfileDao_Impl(this)
  }

  /**
   * Created on the first call to mediaLocationDao(), then reused.
   */
  private val _mediaLocationDao: Lazy<MediaLocationDao> = lazy {
    MediaLocationDao_Impl(this)
  }

  /**
   * Created on the first call to connectDao(), then reused; like the other four, it receives this
   * database as its only argument.
   */
  private val _connectDao: Lazy<ConnectDao> = lazy {
    ConnectDao_Impl(this)
  }

  /**
   * Returns the object that Room uses to create, validate and migrate the file; all the DDL and
   * schema checks for this database live inside it, so any change to an entity must be mirrored
   * here in both createAllTables and onValidateSchema.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The schema version is 6. The first hash string is the same value that createAllTables writes
    // into room_master_table, and on open Room compares the two; changing one without the other
    // makes an existing file look like a different schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(6, "81ec450f73c41d2286d43d1b6b41e93c", "b0b5e85a2deb52a16b312a188e3ca959") {
      // Runs on a new, empty file. Every statement uses IF NOT EXISTS, so a table that is already
      // there is left unchanged rather than raising an error. The columns, keys and indexes
      // declared here must match onValidateSchema exactly, or the very next open fails validation.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Rows are keyed by the triple volume, kind, mediaId, so inserting the same media item
        // twice hits the same row. width, height and rotation are the only columns here that may
        // be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `orientation_cache` (`volume` TEXT NOT NULL, `kind` TEXT NOT NULL, `mediaId` INTEGER NOT NULL, `dateModifiedMs` INTEGER NOT NULL, `sizeBytes` INTEGER NOT NULL, `width` INTEGER, `height` INTEGER, `rotation` INTEGER, `orientation` TEXT NOT NULL, `readerVersion` INTEGER NOT NULL, `readAt` INTEGER NOT NULL, PRIMARY KEY(`volume`, `kind`, `mediaId`))")
        // Uses the same three-part key as orientation_cache, so there is at most one override row
        // per media item.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `orientation_override` (`volume` TEXT NOT NULL, `kind` TEXT NOT NULL, `mediaId` INTEGER NOT NULL, `orientation` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`volume`, `kind`, `mediaId`))")
        // Parent table for operation_item; its text id is what operation_item.operationId points
        // at.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `operation` (`id` TEXT NOT NULL, `createdAtMs` INTEGER NOT NULL, `policy` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // The key has four parts, so one media item may appear once per operation. ON DELETE
        // CASCADE removes an operation's items when the operation row is deleted, but only on
        // connections where onOpen has switched foreign keys on.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `operation_item` (`operationId` TEXT NOT NULL, `volume` TEXT NOT NULL, `kind` TEXT NOT NULL, `mediaId` INTEGER NOT NULL, `sourceRelativePath` TEXT NOT NULL, `sourceName` TEXT NOT NULL, `targetVolume` TEXT NOT NULL, `targetRelativePath` TEXT NOT NULL, `targetName` TEXT NOT NULL, `state` TEXT NOT NULL, `reasonKind` TEXT, `reasonCode` TEXT, `reasonMessage` TEXT, `newVolume` TEXT, `newKind` TEXT, `newMediaId` INTEGER, `updatedAtMs` INTEGER NOT NULL, `sourceSizeBytes` INTEGER, `sourceDateModifiedMs` INTEGER, PRIMARY KEY(`operationId`, `volume`, `kind`, `mediaId`), FOREIGN KEY(`operationId`) REFERENCES `operation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // onValidateSchema expects exactly this index name, with one ascending column; renaming or
        // dropping it makes validation fail.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_operation_item_operationId` ON `operation_item` (`operationId`)")
        // One row per profile id; the rest of the profile is kept in the text column payload, next
        // to a stored schemaVersion number.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `schemaVersion` INTEGER NOT NULL, `payload` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Same three-part media key as the orientation tables; stateCode and countryCode may be
        // NULL, while status must always be set.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `media_location` (`volume` TEXT NOT NULL, `kind` TEXT NOT NULL, `mediaId` INTEGER NOT NULL, `dateModifiedMs` INTEGER NOT NULL, `sizeBytes` INTEGER NOT NULL, `status` TEXT NOT NULL, `stateCode` TEXT, `countryCode` TEXT, `readerVersion` INTEGER NOT NULL, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`volume`, `kind`, `mediaId`))")
        // Keyed by desktopId alone, so pairing the same desktopId again has to update or replace
        // the existing row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `connect_paired_device` (`desktopId` TEXT NOT NULL, `name` TEXT NOT NULL, `spkiSha256Base64` TEXT NOT NULL, `endpointsJson` TEXT NOT NULL, `protocolVersion` TEXT NOT NULL, `pairedAtUtcMs` INTEGER NOT NULL, `lastSeenAtUtcMs` INTEGER NOT NULL, PRIMARY KEY(`desktopId`))")
        // Parent of connect_file; the session's totals are stored as plain columns and are not
        // computed from its file rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `connect_session` (`sessionId` TEXT NOT NULL, `desktopId` TEXT NOT NULL, `profileId` TEXT NOT NULL, `state` TEXT NOT NULL, `totalFiles` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `createdAtUtcMs` INTEGER NOT NULL, `updatedAtUtcMs` INTEGER NOT NULL, PRIMARY KEY(`sessionId`))")
        // Keyed by sessionId plus fileId; here mediaId is an ordinary column and not part of the
        // key. Deleting a connect_session row cascades to its files once foreign keys are on.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `connect_file` (`sessionId` TEXT NOT NULL, `fileId` TEXT NOT NULL, `mediaVolume` TEXT NOT NULL, `mediaKind` TEXT NOT NULL, `mediaId` INTEGER NOT NULL, `uriString` TEXT NOT NULL, `name` TEXT NOT NULL, `sizeBytes` INTEGER NOT NULL, `sourceDateModifiedMs` INTEGER NOT NULL, `sourceSizeBytes` INTEGER NOT NULL, `sourceGenerationModified` INTEGER NOT NULL, `confirmedOffset` INTEGER NOT NULL, `transferState` TEXT NOT NULL, `importState` TEXT, `clientSha256` TEXT, `verifiedSha256` TEXT, `failureReason` TEXT, `destinationRef` TEXT, `deletionEligible` INTEGER NOT NULL, `updatedAtUtcMs` INTEGER NOT NULL, PRIMARY KEY(`sessionId`, `fileId`), FOREIGN KEY(`sessionId`) REFERENCES `connect_session`(`sessionId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Must match the Index declared for connect_file in onValidateSchema, with the same name,
        // column and ASC order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_connect_file_sessionId` ON `connect_file` (`sessionId`)")
        // Bookkeeping table read by Room itself; it is kept outside the entity list and is never
        // dropped or cleared by this class.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 keeps a single row that holds the hash, so calling
        // createAllTables again overwrites the hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '81ec450f73c41d2286d43d1b6b41e93c')")
      }

      // Drops the nine entity tables but leaves room_master_table in place. Room calls this, for
      // example, on a destructive rebuild, and then runs createAllTables afterwards.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `orientation_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `orientation_override`")
        connection.execSQL("DROP TABLE IF EXISTS `operation`")
        connection.execSQL("DROP TABLE IF EXISTS `operation_item`")
        connection.execSQL("DROP TABLE IF EXISTS `profile`")
        connection.execSQL("DROP TABLE IF EXISTS `media_location`")
        connection.execSQL("DROP TABLE IF EXISTS `connect_paired_device`")
        connection.execSQL("DROP TABLE IF EXISTS `connect_session`")
        connection.execSQL("DROP TABLE IF EXISTS `connect_file`")
      }

      // Nothing extra is seeded when the file is first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step, so that migrations start without these sync triggers in
      // place.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No work is done after a migration; the schema is checked afterwards by onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the nine tables in a fixed order. For each one it builds the expected TableInfo,
      // reads the live one with read, and compares them with equals. The first mismatch returns a
      // failure at once, and the tables after it are not checked. In Column, the arguments are
      // name, SQL type, not-null, position in the primary key (0 means not in the key), default
      // value and origin.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsOrientationCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // volume is 1, kind is 2 and mediaId is 3, which matches the order in PRIMARY
        // KEY(`volume`, `kind`, `mediaId`); putting kind first in the DDL would give kind position
        // 1 and the comparison would fail.
        _columnsOrientationCache.put("volume", TableInfo.Column("volume", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationCache.put("kind", TableInfo.Column("kind", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationCache.put("mediaId", TableInfo.Column("mediaId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationCache.put("dateModifiedMs", TableInfo.Column("dateModifiedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationCache.put("sizeBytes", TableInfo.Column("sizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // false as the not-null flag matches the plain `width` INTEGER, which has no NOT NULL in
        // the DDL.
        _columnsOrientationCache.put("width", TableInfo.Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationCache.put("height", TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationCache.put("rotation", TableInfo.Column("rotation", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationCache.put("orientation", TableInfo.Column("orientation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationCache.put("readerVersion", TableInfo.Column("readerVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationCache.put("readAt", TableInfo.Column("readAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the live table must have no foreign keys and no indexes; adding either
        // one to the DDL alone makes validation fail.
        val _foreignKeysOrientationCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOrientationCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOrientationCache: TableInfo = TableInfo("orientation_cache", _columnsOrientationCache, _foreignKeysOrientationCache, _indicesOrientationCache)
        // Reads the live columns, foreign keys and indexes of orientation_cache from the open
        // connection.
        val _existingOrientationCache: TableInfo = read(connection, "orientation_cache")
        // If the live table differs in any column, key, foreign key or index, the method returns
        // here, and the open fails with the message built below.
        if (!_infoOrientationCache.equals(_existingOrientationCache)) {
          // The message names the table and its entity class, then prints the expected and found
          // TableInfo, one after the other, for diagnosis.
          return RoomOpenDelegate.ValidationResult(false, """
              |orientation_cache(com.velmevio.mobile.data.db.OrientationCacheEntity).
              | Expected:
              |""".trimMargin() + _infoOrientationCache + """
              |
              | Found:
              |""".trimMargin() + _existingOrientationCache)
        }
        // Expected layout of orientation_override: the same three-part key positions as
        // orientation_cache plus two required columns, with no foreign keys and no indexes.
        val _columnsOrientationOverride: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOrientationOverride.put("volume", TableInfo.Column("volume", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationOverride.put("kind", TableInfo.Column("kind", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationOverride.put("mediaId", TableInfo.Column("mediaId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationOverride.put("orientation", TableInfo.Column("orientation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrientationOverride.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOrientationOverride: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOrientationOverride: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOrientationOverride: TableInfo = TableInfo("orientation_override", _columnsOrientationOverride, _foreignKeysOrientationOverride, _indicesOrientationOverride)
        val _existingOrientationOverride: TableInfo = read(connection, "orientation_override")
        if (!_infoOrientationOverride.equals(_existingOrientationOverride)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |orientation_override(com.velmevio.mobile.data.db.OrientationOverrideEntity).
              | Expected:
              |""".trimMargin() + _infoOrientationOverride + """
              |
              | Found:
              |""".trimMargin() + _existingOrientationOverride)
        }
        // operation has a single key column, id, at position 1, and two required columns.
        val _columnsOperation: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOperation.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperation.put("createdAtMs", TableInfo.Column("createdAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperation.put("policy", TableInfo.Column("policy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOperation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOperation: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOperation: TableInfo = TableInfo("operation", _columnsOperation, _foreignKeysOperation, _indicesOperation)
        val _existingOperation: TableInfo = read(connection, "operation")
        if (!_infoOperation.equals(_existingOperation)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |operation(com.velmevio.mobile.data.db.OperationEntity).
              | Expected:
              |""".trimMargin() + _infoOperation + """
              |
              | Found:
              |""".trimMargin() + _existingOperation)
        }
        // Key positions 1 to 4 follow PRIMARY KEY(`operationId`, `volume`, `kind`, `mediaId`) in
        // that order.
        val _columnsOperationItem: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOperationItem.put("operationId", TableInfo.Column("operationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("volume", TableInfo.Column("volume", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("kind", TableInfo.Column("kind", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("mediaId", TableInfo.Column("mediaId", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("sourceRelativePath", TableInfo.Column("sourceRelativePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("sourceName", TableInfo.Column("sourceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("targetVolume", TableInfo.Column("targetVolume", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("targetRelativePath", TableInfo.Column("targetRelativePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("targetName", TableInfo.Column("targetName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The three reason columns and the three new* columns are nullable here, matching their
        // DDL, which has no NOT NULL.
        _columnsOperationItem.put("reasonKind", TableInfo.Column("reasonKind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("reasonCode", TableInfo.Column("reasonCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("reasonMessage", TableInfo.Column("reasonMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("newVolume", TableInfo.Column("newVolume", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("newKind", TableInfo.Column("newKind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("newMediaId", TableInfo.Column("newMediaId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("sourceSizeBytes", TableInfo.Column("sourceSizeBytes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItem.put("sourceDateModifiedMs", TableInfo.Column("sourceDateModifiedMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOperationItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments are referenced table, on-delete action, on-update action, local columns
        // and referenced columns, so this stands for FOREIGN KEY(operationId) REFERENCES
        // operation(id) ON DELETE CASCADE ON UPDATE NO ACTION.
        _foreignKeysOperationItem.add(TableInfo.ForeignKey("operation", "CASCADE", "NO ACTION", listOf("operationId"), listOf("id")))
        val _indicesOperationItem: MutableSet<TableInfo.Index> = mutableSetOf()
        // The arguments are name, unique flag, columns and sort orders; false matches the plain
        // CREATE INDEX, which is not UNIQUE.
        _indicesOperationItem.add(TableInfo.Index("index_operation_item_operationId", false, listOf("operationId"), listOf("ASC")))
        val _infoOperationItem: TableInfo = TableInfo("operation_item", _columnsOperationItem, _foreignKeysOperationItem, _indicesOperationItem)
        val _existingOperationItem: TableInfo = read(connection, "operation_item")
        if (!_infoOperationItem.equals(_existingOperationItem)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |operation_item(com.velmevio.mobile.data.db.OperationItemEntity).
              | Expected:
              |""".trimMargin() + _infoOperationItem + """
              |
              | Found:
              |""".trimMargin() + _existingOperationItem)
        }
        // profile: id is the only key column; enabled is stored as a not-null INTEGER.
        val _columnsProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsProfile.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("schemaVersion", TableInfo.Column("schemaVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProfile: TableInfo = TableInfo("profile", _columnsProfile, _foreignKeysProfile, _indicesProfile)
        val _existingProfile: TableInfo = read(connection, "profile")
        if (!_infoProfile.equals(_existingProfile)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |profile(com.velmevio.mobile.data.db.ProfileEntity).
              | Expected:
              |""".trimMargin() + _infoProfile + """
              |
              | Found:
              |""".trimMargin() + _existingProfile)
        }
        // media_location reuses the volume, kind, mediaId key at positions 1, 2 and 3 and allows
        // NULL only in stateCode and countryCode.
        val _columnsMediaLocation: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMediaLocation.put("volume", TableInfo.Column("volume", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaLocation.put("kind", TableInfo.Column("kind", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaLocation.put("mediaId", TableInfo.Column("mediaId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaLocation.put("dateModifiedMs", TableInfo.Column("dateModifiedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaLocation.put("sizeBytes", TableInfo.Column("sizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaLocation.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaLocation.put("stateCode", TableInfo.Column("stateCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaLocation.put("countryCode", TableInfo.Column("countryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaLocation.put("readerVersion", TableInfo.Column("readerVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaLocation.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMediaLocation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMediaLocation: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMediaLocation: TableInfo = TableInfo("media_location", _columnsMediaLocation, _foreignKeysMediaLocation, _indicesMediaLocation)
        val _existingMediaLocation: TableInfo = read(connection, "media_location")
        if (!_infoMediaLocation.equals(_existingMediaLocation)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |media_location(com.velmevio.mobile.data.db.MediaLocationEntity).
              | Expected:
              |""".trimMargin() + _infoMediaLocation + """
              |
              | Found:
              |""".trimMargin() + _existingMediaLocation)
        }
        // connect_paired_device is keyed by desktopId alone; all seven of its columns are
        // required.
        val _columnsConnectPairedDevice: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsConnectPairedDevice.put("desktopId", TableInfo.Column("desktopId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectPairedDevice.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectPairedDevice.put("spkiSha256Base64", TableInfo.Column("spkiSha256Base64", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectPairedDevice.put("endpointsJson", TableInfo.Column("endpointsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectPairedDevice.put("protocolVersion", TableInfo.Column("protocolVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectPairedDevice.put("pairedAtUtcMs", TableInfo.Column("pairedAtUtcMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectPairedDevice.put("lastSeenAtUtcMs", TableInfo.Column("lastSeenAtUtcMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysConnectPairedDevice: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesConnectPairedDevice: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoConnectPairedDevice: TableInfo = TableInfo("connect_paired_device", _columnsConnectPairedDevice, _foreignKeysConnectPairedDevice, _indicesConnectPairedDevice)
        val _existingConnectPairedDevice: TableInfo = read(connection, "connect_paired_device")
        if (!_infoConnectPairedDevice.equals(_existingConnectPairedDevice)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |connect_paired_device(com.velmevio.mobile.data.db.ConnectPairedDeviceEntity).
              | Expected:
              |""".trimMargin() + _infoConnectPairedDevice + """
              |
              | Found:
              |""".trimMargin() + _existingConnectPairedDevice)
        }
        // connect_session: sessionId is the only key column; desktopId and profileId are ordinary
        // columns with no foreign key declared.
        val _columnsConnectSession: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsConnectSession.put("sessionId", TableInfo.Column("sessionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectSession.put("desktopId", TableInfo.Column("desktopId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectSession.put("profileId", TableInfo.Column("profileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectSession.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectSession.put("totalFiles", TableInfo.Column("totalFiles", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectSession.put("totalBytes", TableInfo.Column("totalBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectSession.put("createdAtUtcMs", TableInfo.Column("createdAtUtcMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectSession.put("updatedAtUtcMs", TableInfo.Column("updatedAtUtcMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysConnectSession: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesConnectSession: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoConnectSession: TableInfo = TableInfo("connect_session", _columnsConnectSession, _foreignKeysConnectSession, _indicesConnectSession)
        val _existingConnectSession: TableInfo = read(connection, "connect_session")
        if (!_infoConnectSession.equals(_existingConnectSession)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |connect_session(com.velmevio.mobile.data.db.ConnectSessionEntity).
              | Expected:
              |""".trimMargin() + _infoConnectSession + """
              |
              | Found:
              |""".trimMargin() + _existingConnectSession)
        }
        // connect_file uses the two-part key sessionId (1) and fileId (2); the media columns all
        // have position 0.
        val _columnsConnectFile: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsConnectFile.put("sessionId", TableInfo.Column("sessionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("fileId", TableInfo.Column("fileId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("mediaVolume", TableInfo.Column("mediaVolume", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("mediaKind", TableInfo.Column("mediaKind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("mediaId", TableInfo.Column("mediaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("uriString", TableInfo.Column("uriString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("sizeBytes", TableInfo.Column("sizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("sourceDateModifiedMs", TableInfo.Column("sourceDateModifiedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("sourceSizeBytes", TableInfo.Column("sourceSizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("sourceGenerationModified", TableInfo.Column("sourceGenerationModified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("confirmedOffset", TableInfo.Column("confirmedOffset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("transferState", TableInfo.Column("transferState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // importState and the four columns after it are the only nullable columns in connect_file;
        // all the others must be NOT NULL.
        _columnsConnectFile.put("importState", TableInfo.Column("importState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("clientSha256", TableInfo.Column("clientSha256", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("verifiedSha256", TableInfo.Column("verifiedSha256", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("failureReason", TableInfo.Column("failureReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("destinationRef", TableInfo.Column("destinationRef", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("deletionEligible", TableInfo.Column("deletionEligible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectFile.put("updatedAtUtcMs", TableInfo.Column("updatedAtUtcMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysConnectFile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Stands for FOREIGN KEY(sessionId) REFERENCES connect_session(sessionId) ON DELETE
        // CASCADE ON UPDATE NO ACTION, in the same argument order as the operation_item key above.
        _foreignKeysConnectFile.add(TableInfo.ForeignKey("connect_session", "CASCADE", "NO ACTION", listOf("sessionId"), listOf("sessionId")))
        val _indicesConnectFile: MutableSet<TableInfo.Index> = mutableSetOf()
        // Must match index_connect_file_sessionId in createAllTables by name, by uniqueness (none)
        // and by column order (ASC).
        _indicesConnectFile.add(TableInfo.Index("index_connect_file_sessionId", false, listOf("sessionId"), listOf("ASC")))
        val _infoConnectFile: TableInfo = TableInfo("connect_file", _columnsConnectFile, _foreignKeysConnectFile, _indicesConnectFile)
        val _existingConnectFile: TableInfo = read(connection, "connect_file")
        if (!_infoConnectFile.equals(_existingConnectFile)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |connect_file(com.velmevio.mobile.data.db.ConnectFileEntity).
              | Expected:
              |""".trimMargin() + _infoConnectFile + """
              |
              | Found:
              |""".trimMargin() + _existingConnectFile)
        }
        // Reached only when all nine tables matched; null means there is no error message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The tracker watches exactly the nine entity tables. There are no shadow tables and no views,
   * so both maps stay empty.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // The table names must be spelled as in createAllTables; a table left out here would not
    // notify observers when it changes.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "orientation_cache", "orientation_override", "operation", "operation_item", "profile", "media_location", "connect_paired_device", "connect_session", "connect_file")
  }

  /**
   * Deletes the rows of all nine tables while keeping the tables themselves. Passing true tells
   * the base class that these tables have foreign keys, which it takes into account during the
   * clear.
   */
  public override fun clearAllTables() {
    super.performClear(true, "orientation_cache", "orientation_override", "operation", "operation_item", "profile", "media_location", "connect_paired_device", "connect_session", "connect_file")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation declares, so that Room can
   * check the converters it was given when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(OrientationDao::class, OrientationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OperationDao::class, OperationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ProfileDao::class, ProfileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MediaLocationDao::class, MediaLocationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ConnectDao::class, ConnectDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration spec classes are required, so the set stays empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * This class adds no automatic migrations; the list it returns is always empty, whatever specs
   * are passed in.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the single lazily created instance from the matching field, so repeated
   * calls get the same DAO object.
   */
  public override fun orientationDao(): OrientationDao = _orientationDao.value

  /**
   * Returns the shared OperationDao created on the first call.
   */
  public override fun operationDao(): OperationDao = _operationDao.value

  /**
   * Returns the shared ProfileDao created on the first call.
   */
  public override fun profileDao(): ProfileDao = _profileDao.value

  /**
   * Returns the shared MediaLocationDao created on the first call.
   */
  public override fun mediaLocationDao(): MediaLocationDao = _mediaLocationDao.value

  /**
   * Returns the shared ConnectDao created on the first call.
   */
  public override fun connectDao(): ConnectDao = _connectDao.value
}
