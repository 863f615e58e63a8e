package com.dalvotec.app.data.local.database

import com.dalvotec.app.data.local.entity.CategoryEntity
import com.dalvotec.app.data.local.entity.RecurrenceSeriesEntity
import com.dalvotec.app.data.local.entity.TaskEntity
import com.dalvotec.app.domain.model.AdvanceReminder
import com.dalvotec.app.domain.model.Category
import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.domain.model.RecurrenceFrequency
import com.dalvotec.app.domain.model.RecurrenceSeries
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import java.time.LocalDate
import java.time.LocalTime

// =====================================================
// Extension mappers between Room entities and domain models
// =====================================================

fun CategoryEntity.toDomain(): Category = Category(
    id = id,
    name = name,
    iconKey = iconKey,
    colorArgb = colorArgb,
    isDefault = isDefault,
    createdAtEpochMs = createdAtEpochMs
)

fun Category.toEntity(): CategoryEntity = CategoryEntity(
    id = id,
    name = name,
    iconKey = iconKey,
    colorArgb = colorArgb,
    isDefault = isDefault,
    createdAtEpochMs = createdAtEpochMs
)

/**
 * The category defaults to null, and toEntity writes back only categoryId, so the attached
 * Category does not survive a round trip.
 */
fun TaskEntity.toDomain(category: Category? = null): Task = Task(
    id = id,
    title = title,
    notes = notes,
    categoryId = categoryId,
    category = category,
    dueDate = dueDateEpochDay?.let { LocalDate.ofEpochDay(it) },
    scheduledTime = scheduledMinuteOfDay?.let {
        // The minute of day is split into hour and minute: 870 gives 14:30. A value of 1440 or
        // more makes LocalTime.of throw, because hour 24 is out of range.
        LocalTime.of(it / 60, it % 60)
    },
    priority = Priority.fromValue(priority),
    status = TaskStatus.fromValue(status),
    completedAtEpochMs = completedAtEpochMs,
    reminderEnabled = reminderEnabled,
    advanceReminder = advanceReminderMinutes?.let { AdvanceReminder.fromMinutes(it) },
    snoozeUntilEpochMs = snoozeUntilEpochMs,
    recurrenceSeriesId = recurrenceSeriesId,
    createdAtEpochMs = createdAtEpochMs,
    updatedAtEpochMs = updatedAtEpochMs
)

/**
 * Times are stored as hour * 60 + minute, so 14:30 becomes 870. Seconds and nanoseconds are
 * dropped.
 */
fun Task.toEntity(): TaskEntity = TaskEntity(
    id = id,
    title = title,
    notes = notes,
    categoryId = categoryId,
    dueDateEpochDay = dueDate?.toEpochDay(),
    scheduledMinuteOfDay = scheduledTime?.let { it.hour * 60 + it.minute },
    priority = priority.value,
    status = status.value,
    completedAtEpochMs = completedAtEpochMs,
    reminderEnabled = reminderEnabled,
    advanceReminderMinutes = advanceReminder?.minutesBefore,
    snoozeUntilEpochMs = snoozeUntilEpochMs,
    recurrenceSeriesId = recurrenceSeriesId,
    createdAtEpochMs = createdAtEpochMs,
    updatedAtEpochMs = updatedAtEpochMs
)

/**
 * The day list is parsed from a comma-separated string. "1, 3,x,5" yields [1, 3, 5], because each
 * piece is trimmed and non-numeric pieces are skipped. A null column yields an empty list.
 */
fun RecurrenceSeriesEntity.toDomain(): RecurrenceSeries = RecurrenceSeries(
    id = id,
    frequency = RecurrenceFrequency.fromValue(frequency),
    interval = interval,
    selectedDaysOfWeek = selectedDaysOfWeek?.split(",")
        ?.mapNotNull { it.trim().toIntOrNull() }
        ?: emptyList(),
    dayOfMonth = dayOfMonth,
    startDate = LocalDate.ofEpochDay(startDateEpochDay),
    endDate = endDateEpochDay?.let { LocalDate.ofEpochDay(it) },
    templateTitle = templateTitle,
    templateNotes = templateNotes,
    templateCategoryId = templateCategoryId,
    templateScheduledTime = templateScheduledMinuteOfDay?.let {
        LocalTime.of(it / 60, it % 60)
    },
    templatePriority = Priority.fromValue(templatePriority),
    templateReminderEnabled = templateReminderEnabled,
    templateAdvanceReminder = templateAdvanceReminderMinutes?.let {
        // A stored minutes value is resolved through AdvanceReminder.fromMinutes, and a null
        // column leaves the template with no advance reminder.
        AdvanceReminder.fromMinutes(it)
    },
    isActive = isActive,
    createdAtEpochMs = createdAtEpochMs
)

/**
 * An empty day list is stored as null rather than an empty string, and [1, 3, 5] is stored as
 * "1,3,5". Reading either form back reproduces the original list.
 */
fun RecurrenceSeries.toEntity(): RecurrenceSeriesEntity = RecurrenceSeriesEntity(
    id = id,
    frequency = frequency.value,
    interval = interval,
    selectedDaysOfWeek = selectedDaysOfWeek.takeIf { it.isNotEmpty() }?.joinToString(","),
    dayOfMonth = dayOfMonth,
    startDateEpochDay = startDate.toEpochDay(),
    endDateEpochDay = endDate?.toEpochDay(),
    templateTitle = templateTitle,
    templateNotes = templateNotes,
    templateCategoryId = templateCategoryId,
    templateScheduledMinuteOfDay = templateScheduledTime?.let { it.hour * 60 + it.minute },
    templatePriority = templatePriority.value,
    templateReminderEnabled = templateReminderEnabled,
    templateAdvanceReminderMinutes = templateAdvanceReminder?.minutesBefore,
    isActive = isActive,
    createdAtEpochMs = createdAtEpochMs
)
