/*
 * Upgrades the SQLite schema one version at a time from 1 to 6, each step a Migration that Room
 * selects by its start and end versions and runs in order. Every step only creates tables and
 * indexes or adds columns, so existing rows survive. After migrating, Room checks the tables
 * against those it derives from the entity classes, so column names, types, nullability, keys and
 * index names here must match those entities exactly.
 */
package com.velmevio.mobile.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Creates the operation table and its item table in one step, because items reference operations.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `operation` (" +
                "`id` TEXT NOT NULL, " +
                "`createdAtMs` INTEGER NOT NULL, " +
                "`policy` TEXT NOT NULL, " +
                "PRIMARY KEY(`id`))"
        )
        // The composite key allows one row per media item (volume, kind, mediaId) within each
        // operation. ON DELETE CASCADE removes an operation's items when that operation row is
        // deleted.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `operation_item` (" +
                "`operationId` TEXT NOT NULL, " +
                "`volume` TEXT NOT NULL, " +
                "`kind` TEXT NOT NULL, " +
                "`mediaId` INTEGER NOT NULL, " +
                "`sourceRelativePath` TEXT NOT NULL, " +
                "`sourceName` TEXT NOT NULL, " +
                "`targetVolume` TEXT NOT NULL, " +
                "`targetRelativePath` TEXT NOT NULL, " +
                "`targetName` TEXT NOT NULL, " +
                "`state` TEXT NOT NULL, " +
                "`reasonKind` TEXT, " +
                "`reasonCode` TEXT, " +
                "`reasonMessage` TEXT, " +
                "`newVolume` TEXT, " +
                "`newKind` TEXT, " +
                "`newMediaId` INTEGER, " +
                "`updatedAtMs` INTEGER NOT NULL, " +
                "PRIMARY KEY(`operationId`, `volume`, `kind`, `mediaId`), " +
                "FOREIGN KEY(`operationId`) REFERENCES `operation`(`id`) " +
                "ON UPDATE NO ACTION ON DELETE CASCADE " +
                ")"
        )
        // Indexes the foreign-key column under Room's index_<table>_<column> name, so it matches
        // the entity's declared index and lookups by operation avoid a full table scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_operation_item_operationId` ON `operation_item` (`operationId`)")
    }
}

/**
 * SQLite's ADD COLUMN cannot add a NOT NULL column without a default. Both columns are therefore
 * nullable, and every pre-existing item reads NULL for them.
 */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `operation_item` ADD COLUMN `sourceSizeBytes` INTEGER")
        db.execSQL("ALTER TABLE `operation_item` ADD COLUMN `sourceDateModifiedMs` INTEGER")
    }
}

/**
 * Adds the standalone profile table, keyed by id and with no foreign keys.
 */
val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `profile` (" +
                "`id` TEXT NOT NULL, " +
                "`name` TEXT NOT NULL, " +
                "`enabled` INTEGER NOT NULL, " +
                "`schemaVersion` INTEGER NOT NULL, " +
                "`payload` TEXT NOT NULL, " +
                "`createdAt` INTEGER NOT NULL, " +
                "`updatedAt` INTEGER NOT NULL, " +
                "PRIMARY KEY(`id`))"
        )
    }
}

/**
 * Adds media_location, keyed by the same (volume, kind, mediaId) triple the operation items use.
 * stateCode and countryCode are the only nullable columns.
 */
val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `media_location` (" +
                "`volume` TEXT NOT NULL, " +
                "`kind` TEXT NOT NULL, " +
                "`mediaId` INTEGER NOT NULL, " +
                "`dateModifiedMs` INTEGER NOT NULL, " +
                "`sizeBytes` INTEGER NOT NULL, " +
                "`status` TEXT NOT NULL, " +
                "`stateCode` TEXT, " +
                "`countryCode` TEXT, " +
                "`readerVersion` INTEGER NOT NULL, " +
                "`updatedAtMs` INTEGER NOT NULL, " +
                "PRIMARY KEY(`volume`, `kind`, `mediaId`))"
        )
    }
}

/**
 * Adds the paired-device, session and file tables together, so a version-5 database gains all
 * three at once.
 */
val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Paired devices are keyed by desktopId, so there is one row per desktop.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `connect_paired_device` (" +
                "`desktopId` TEXT NOT NULL, " +
                "`name` TEXT NOT NULL, " +
                "`spkiSha256Base64` TEXT NOT NULL, " +
                "`endpointsJson` TEXT NOT NULL, " +
                "`protocolVersion` TEXT NOT NULL, " +
                "`pairedAtUtcMs` INTEGER NOT NULL, " +
                "`lastSeenAtUtcMs` INTEGER NOT NULL, " +
                "PRIMARY KEY(`desktopId`))"
        )
        // desktopId and profileId are plain text with no foreign key, so deleting a paired device
        // or a profile leaves its sessions in place.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `connect_session` (" +
                "`sessionId` TEXT NOT NULL, " +
                "`desktopId` TEXT NOT NULL, " +
                "`profileId` TEXT NOT NULL, " +
                "`state` TEXT NOT NULL, " +
                "`totalFiles` INTEGER NOT NULL, " +
                "`totalBytes` INTEGER NOT NULL, " +
                "`createdAtUtcMs` INTEGER NOT NULL, " +
                "`updatedAtUtcMs` INTEGER NOT NULL, " +
                "PRIMARY KEY(`sessionId`))"
        )
        // File rows are keyed by (sessionId, fileId) and cascade-deleted with their session. The
        // offset, the source size, date and generation, and deletionEligible are required, while
        // the import, hash, failure and destination columns are nullable.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `connect_file` (" +
                "`sessionId` TEXT NOT NULL, " +
                "`fileId` TEXT NOT NULL, " +
                "`mediaVolume` TEXT NOT NULL, " +
                "`mediaKind` TEXT NOT NULL, " +
                "`mediaId` INTEGER NOT NULL, " +
                "`uriString` TEXT NOT NULL, " +
                "`name` TEXT NOT NULL, " +
                "`sizeBytes` INTEGER NOT NULL, " +
                "`sourceDateModifiedMs` INTEGER NOT NULL, " +
                "`sourceSizeBytes` INTEGER NOT NULL, " +
                "`sourceGenerationModified` INTEGER NOT NULL, " +
                "`confirmedOffset` INTEGER NOT NULL, " +
                "`transferState` TEXT NOT NULL, " +
                "`importState` TEXT, " +
                "`clientSha256` TEXT, " +
                "`verifiedSha256` TEXT, " +
                "`failureReason` TEXT, " +
                "`destinationRef` TEXT, " +
                "`deletionEligible` INTEGER NOT NULL, " +
                "`updatedAtUtcMs` INTEGER NOT NULL, " +
                "PRIMARY KEY(`sessionId`, `fileId`), " +
                "FOREIGN KEY(`sessionId`) REFERENCES `connect_session`(`sessionId`) ON UPDATE NO ACTION ON DELETE CASCADE)"
        )
        // Indexes sessionId under Room's naming, which serves the per-session file queries.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_connect_file_sessionId` ON `connect_file` (`sessionId`)")
    }
}
