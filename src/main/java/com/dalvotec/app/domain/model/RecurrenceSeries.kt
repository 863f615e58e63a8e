/*
 * Immutable value describing a recurrence rule (frequency, interval, weekday and month-day
 * options, start and optional end date) together with template fields such as title, time,
 * priority and reminder settings.
 */
package com.dalvotec.app.domain.model

import java.time.LocalDate
import java.time.LocalTime

/**
 * Value equality covers every field, including createdAtEpochMs, which defaults to the wall-clock
 * time at construction; copy() keeps the existing timestamp rather than taking a new one.
 */
data class RecurrenceSeries(
    val id: String,
    val frequency: RecurrenceFrequency,
    val interval: Int = 1,
    val selectedDaysOfWeek: List<Int> = emptyList(),
    val dayOfMonth: Int? = null,
    val startDate: LocalDate,
    val endDate: LocalDate? = null,
    val templateTitle: String,
    val templateNotes: String? = null,
    val templateCategoryId: String? = null,
    val templateScheduledTime: LocalTime? = null,
    val templatePriority: Priority = Priority.NORMAL,
    val templateReminderEnabled: Boolean = false,
    val templateAdvanceReminder: AdvanceReminder? = null,
    val isActive: Boolean = true,
    val createdAtEpochMs: Long = System.currentTimeMillis()
)
