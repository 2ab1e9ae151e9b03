/*
 * Declares the Room database over nine entity tables at schema version 6, with one DAO accessor
 * per area. create opens it with the full migration chain, so a stored database from version 1 to
 * 5 is upgraded in place.
 */
package com.velmevio.mobile.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        OperationEntity::class,
        OperationItemEntity::class,
        OrientationCacheEntity::class,
        OrientationOverrideEntity::class,
        ProfileEntity::class,
        MediaLocationEntity::class,
        ConnectPairedDeviceEntity::class,
        ConnectSessionEntity::class,
        ConnectFileEntity::class
    ],
    version = 6,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun operationDao(): OperationDao
    abstract fun orientationDao(): OrientationDao
    abstract fun profileDao(): ProfileDao
    abstract fun mediaLocationDao(): MediaLocationDao
    abstract fun connectDao(): ConnectDao

    companion object {
        const val FILE_NAME = "velmevio.db"

        fun create(context: Context): AppDatabase {
            // The application context outlives any Activity, so the database never holds on to a
            // screen.
            val appContext = context.applicationContext
            // Room runs the migrations in sequence from the stored version up to 6. If a step for
            // some version is missing, opening that database fails.
            return Room
                .databaseBuilder(appContext, AppDatabase::class.java, FILE_NAME)
                .addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6
                )
                .build()
        }
    }
}
