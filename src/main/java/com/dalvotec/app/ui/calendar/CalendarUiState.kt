package com.dalvotec.app.ui.calendar

import com.dalvotec.app.domain.model.Task
import java.time.LocalDate

/**
 * UI state for the Calendar screen.
 *
 * @property selectedDate The currently selected date
 * @property tasksForDate Tasks for the selected date
 * @property is24HourFormat User preference for 24-hour time format
 * @property isLoading Whether the initial load is in progress
 */
data class CalendarUiState(
    val selectedDate: LocalDate = LocalDate.now(),
    val tasksForDate: List<Task> = emptyList(),
    val is24HourFormat: Boolean = false,
    val isLoading: Boolean = false
)
