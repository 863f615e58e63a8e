/*
 * Room row for the categories table, keyed by id, and also encodable with kotlinx.serialization.
 */
package com.dalvotec.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * When createdAtEpochMs is omitted, it takes the current clock time at construction.
 */
@Serializable
@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: String,
    val name: String,
    val iconKey: String,
    val colorArgb: Int,
    val isDefault: Boolean = false,
    val createdAtEpochMs: Long = System.currentTimeMillis(),
)
