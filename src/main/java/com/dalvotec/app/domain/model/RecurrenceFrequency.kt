/*
 * Maps stored frequency strings to recurrence options with display names.
 */
package com.dalvotec.app.domain.model

/**
 * Frequency options for recurring tasks.
 */
enum class RecurrenceFrequency(val value: String, val displayName: String) {
    DAILY("DAILY", "Daily"),
    WEEKDAYS("WEEKDAYS", "Selected Weekdays (Mon-Fri)"),
    WEEKLY("WEEKLY", "Weekly"),
    MONTHLY("MONTHLY", "Monthly");

    companion object {
        /**
         * Case is ignored, so "weekly" gives WEEKLY; any unrecognized string, such as "YEARLY",
         * falls back to DAILY.
         */
        fun fromValue(value: String): RecurrenceFrequency = entries.find { it.value.equals(value, ignoreCase = true) } ?: DAILY
    }
}
