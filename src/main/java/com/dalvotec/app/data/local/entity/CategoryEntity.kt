package com.dalvotec.app.data.local.entity

import kotlinx.serialization.Serializable

/**
 * Decoding without isDefault or createdAtEpochMs uses defaults; timestamp becomes decode time.
 */
@Serializable
data class CategoryEntity(
    val id: String,
    val name: String,
    val iconKey: String,
    val colorArgb: Int,
    val isDefault: Boolean = false,
    val createdAtEpochMs: Long = System.currentTimeMillis(),
)
