/*
 * Maps stored integer levels to priorities; fromValue turns any unknown value, such as 5 or -1,
 * into NORMAL.
 */
package com.dalvotec.app.domain.model

/**
 * Priority level for a task.
 */
enum class Priority(val value: Int, val displayName: String) {
    LOW(0, "Low"),
    NORMAL(1, "Normal"),
    HIGH(2, "High");

    companion object {
        fun fromValue(value: Int): Priority = entries.find { it.value == value } ?: NORMAL
    }
}
