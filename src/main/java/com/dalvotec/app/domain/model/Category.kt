package com.dalvotec.app.domain.model

/**
 * Domain model for a built-in or custom category.
 */
data class Category(
    val id: String,
    val name: String,
    val iconKey: String,
    val colorArgb: Int,
    val isDefault: Boolean = false,
    val createdAtEpochMs: Long = System.currentTimeMillis()
)
