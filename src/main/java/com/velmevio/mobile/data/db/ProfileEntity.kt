package com.velmevio.mobile.data.db

import androidx.room.Entity

/**
 * A stored configuration profile. The schema-versioned document is kept in [payload];
 * the other columns hold the profile's id, name, state and timestamps.
 */
@Entity(tableName = "profile", primaryKeys = ["id"])
data class ProfileEntity(
    val id: String,
    val name: String,
    val enabled: Boolean,
    val schemaVersion: Int,
    val payload: String,
    val createdAt: Long,
    val updatedAt: Long,
)
