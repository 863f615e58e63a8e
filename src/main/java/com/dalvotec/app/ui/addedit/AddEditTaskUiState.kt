package com.dalvotec.app.ui.addedit

import com.dalvotec.app.domain.model.AdvanceReminder
import com.dalvotec.app.domain.model.Category
import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.domain.model.RecurrenceFrequency
import java.time.LocalDate
import java.time.LocalTime

/**
 * UI state for AddEditTask screen.
 *
 * Holds field values, validation errors, and loading state.
 */
data class AddEditTaskUiState(
    val taskId: String? = null,
    val title: String = "",
    val notes: String = "",
    val selectedCategory: Category? = null,
    val allCategories: List<Category> = emptyList(),
    val dueDate: LocalDate? = null,
    val scheduledTime: LocalTime? = null,
    val priority: Priority = Priority.NORMAL,
    val reminderEnabled: Boolean = false,
    val advanceReminder: AdvanceReminder = AdvanceReminder.AT_TIME,
    val recurrenceFrequency: RecurrenceFrequency? = null,
    val is24HourFormat: Boolean = false,
    val isEditing: Boolean = false,
    val titleError: String? = null,
    val isSaved: Boolean = false,
    val isLoading: Boolean = true,
)
