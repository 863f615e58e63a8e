/*
 * Maps task status to a stored string and back, matching case-insensitively and defaulting to
 * OPEN.
 */
package com.dalvotec.app.domain.model

enum class TaskStatus(val value: String) {
    OPEN("to_do"),
    COMPLETED("completed");

    companion object {
        /**
         * For example, "Completed" parses as COMPLETED, while an unknown string falls back to
         * OPEN.
         */
        fun fromValue(value: String): TaskStatus =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
                ?: OPEN
    }
}
