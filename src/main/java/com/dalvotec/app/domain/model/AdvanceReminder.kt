/*
 * Maps a stored lead time in minutes to a fixed set of reminder choices with display labels.
 */
package com.dalvotec.app.domain.model

/**
 * Advance reminder lead time before task's due time.
 */
enum class AdvanceReminder(val minutesBefore: Int, val label: String) {
    AT_TIME(0, "At time of task"),
    MINUTES_5(5, "5 minutes before"),
    MINUTES_10(10, "10 minutes before"),
    MINUTES_15(15, "15 minutes before"),
    MINUTES_30(30, "30 minutes before"),
    HOURS_1(60, "1 hour before");

    companion object {
        /**
         * Never returns null: null or an unlisted value such as 20 both give AT_TIME (0 minutes),
         * while 60 gives HOURS_1.
         */
        fun fromMinutes(minutes: Int?): AdvanceReminder {
            if (minutes == null) return AT_TIME
            return entries.find { it.minutesBefore == minutes } ?: AT_TIME
        }
    }
}
