package com.dalvotec.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Serializable task record. When decoding, absent fields take these defaults, so a record missing
 * its timestamps gets the decode time instead, and a missing status becomes "to_do" (open).
 */
@Serializable
@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey val id: String,
    val title: String,
    val notes: String? = null,
    val categoryId: String? = null,
    /** Due calendar day as an epoch day count. */
    val dueDateEpochDay: Long? = null,
    /** Minute of day of the optional scheduled time. */
    val scheduledMinuteOfDay: Int? = null,
    val priority: Int = 1,
    val status: String = "to_do",
    val completedAtEpochMs: Long? = null,
    val reminderEnabled: Boolean = false,
    /** Minutes before the scheduled time to notify. */
    val advanceReminderMinutes: Int? = null,
    /** Epoch ms until which the reminder is snoozed. */
    val snoozeUntilEpochMs: Long? = null,
    /** Links occurrences of the same repeating series. */
    val recurrenceSeriesId: String? = null,
    val createdAtEpochMs: Long = System.currentTimeMillis(),
    val updatedAtEpochMs: Long = System.currentTimeMillis(),
)
