package com.dalvotec.app.domain.model

import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * createdAtEpochMs and updatedAtEpochMs default to the clock when the object is built; copy()
 * keeps the existing values unless new ones are passed.
 */
data class Task(
    val id: String,
    val title: String,
    val notes: String? = null,
    val categoryId: String? = null,
    val category: Category? = null,
    val dueDate: LocalDate? = null,
    val scheduledTime: LocalTime? = null,
    val priority: Priority = Priority.NORMAL,
    val status: TaskStatus = TaskStatus.OPEN,
    val completedAtEpochMs: Long? = null,
    val reminderEnabled: Boolean = false,
    val advanceReminder: AdvanceReminder? = null,
    val snoozeUntilEpochMs: Long? = null,
    val recurrenceSeriesId: String? = null,
    val createdAtEpochMs: Long = System.currentTimeMillis(),
    val updatedAtEpochMs: Long = System.currentTimeMillis()
) {
    /** True if the task is in COMPLETED status. */
    val isCompleted: Boolean
        get() = status == TaskStatus.COMPLETED

    /** True if the task is in OPEN status. */
    val isOpen: Boolean
        get() = status == TaskStatus.OPEN

    /**
     * Checks if this task is overdue.
     * A task is overdue when:
     *  - It is not yet completed, AND
     *  - Its due date is earlier than today.
     *
     * Note: For future times with a due date of today, it's not overdue until
     * the scheduled time has passed.
     */
    fun isOverdue(today: LocalDate = LocalDate.now(), currentTime: LocalTime = LocalTime.now()): Boolean {
        if (isCompleted || dueDate == null) return false
        return when {
            dueDate.isBefore(today) -> true
            // Due today with no scheduled time is never overdue, and a time equal to currentTime
            // does not count yet, because isBefore is strict.
            dueDate.isEqual(today) -> scheduledTime?.isBefore(currentTime) ?: false
            else -> false
        }
    }

    /**
     * True if the due date is today.
     * Uses provided reference date, or system default if not specified.
     */
    fun isDueToday(today: LocalDate = LocalDate.now()): Boolean =
        dueDate?.isEqual(today) == true

    /**
     * Computes the effective reminder epoch in milliseconds based on business rules.
     *
     * Business rules:
     *  - If the task is not OPEN → null
     *  - If snoozeUntilEpochMs is set → return snoozeUntilEpochMs
     *  - Else if reminderEnabled is true AND dueDate and scheduledTime are set →
     *      - If advanceReminder is set → (due datetime − advanceReminder.minutesBefore)
     *      - Else → due datetime
     *  - Else → null (don't schedule)
     *
     * @param zoneId The time zone to use for computing the due datetime. Defaults to system default.
     * @return The epoch millisecond timestamp when the reminder should fire, or null if no reminder applies.
     */
    fun getEffectiveReminderEpochMs(zoneId: ZoneId = ZoneId.systemDefault()): Long? {
        // Don't schedule for completed tasks (only OPEN tasks can have reminders)
        if (!isOpen) {
            return null
        }

        // If snoozed, use the snooze time
        if (snoozeUntilEpochMs != null) {
            // A snooze wins even when reminderEnabled is false or the due date or time is missing,
            // and it is not compared with the current time.
            return snoozeUntilEpochMs
        }

        // If reminder is not enabled or no due date/time, don't schedule
        if (!reminderEnabled || dueDate == null || scheduledTime == null) {
            return null
        }

        // Compute the due datetime
        val dueDatetime = ZonedDateTime.of(dueDate, scheduledTime, zoneId)
        // For a local time skipped by a daylight-saving change, java.time moves it forward; for a
        // repeated hour it takes the earlier offset.
        val dueEpochMs = dueDatetime.toInstant().toEpochMilli()

        // If advance reminder is set, subtract the minutes from due time
        return if (advanceReminder != null) {
            // 15 minutes before a 09:00 due time gives 08:45, 900000 ms earlier.
            dueEpochMs - (advanceReminder.minutesBefore * 60 * 1000L)
        } else {
            // No advance reminder - fire at due time
            dueEpochMs
        }
    }

    /**
     * Helper: Get the task's due epoch milliseconds (date + time combined), or null if due date or time is missing.
     *
     * @param zoneId The time zone to use for computing the due datetime. Defaults to system default.
     * @return The epoch millisecond timestamp of the due datetime, or null if due date or scheduled time is not set.
     */
    fun getTaskDueEpochMs(zoneId: ZoneId = ZoneId.systemDefault()): Long? {
        // Unlike the reminder time, this ignores status and reminderEnabled.
        if (dueDate == null || scheduledTime == null) {
            return null
        }
        val dueDatetime = ZonedDateTime.of(dueDate, scheduledTime, zoneId)
        return dueDatetime.toInstant().toEpochMilli()
    }
}
