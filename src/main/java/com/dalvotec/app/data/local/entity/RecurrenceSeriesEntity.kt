/*
 * Holds one stored row of the recurrence_series table: a repeat rule plus template fields, with
 * dates as epoch-day counts and the scheduled time as minutes past midnight.
 */
package com.dalvotec.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * createdAtEpochMs defaults to the current clock time whenever an instance is built without that
 * value, including during deserialization.
 */
@Serializable
@Entity(tableName = "recurrence_series")
data class RecurrenceSeriesEntity(
    @PrimaryKey val id: String,
    val frequency: String,
    val interval: Int = 1,
    val selectedDaysOfWeek: String? = null,
    val dayOfMonth: Int? = null,
    val startDateEpochDay: Long,
    val endDateEpochDay: Long? = null,
    val templateTitle: String,
    val templateNotes: String? = null,
    val templateCategoryId: String? = null,
    val templateScheduledMinuteOfDay: Int? = null,
    val templatePriority: Int = 1,
    val templateReminderEnabled: Boolean = false,
    val templateAdvanceReminderMinutes: Int? = null,
    val isActive: Boolean = true,
    val createdAtEpochMs: Long = System.currentTimeMillis()
)
