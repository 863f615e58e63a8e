/*
 * Holds everything the home screen shows as one immutable snapshot, so changing any field means
 * copying the whole state.
 */
package com.dalvotec.app.ui.home

import com.dalvotec.app.domain.model.Task

/**
 * The defaults describe a blank screen that is still loading: empty text and lists, zero counts
 * and progress.
 */
data class HomeUiState(
    val greeting: String = "",
    val currentDateText: String = "",
    val totalTodayTasksCount: Int = 0,
    val completedTodayTasksCount: Int = 0,
    val todayProgress: Float = 0f,
    val overdueTasks: List<Task> = emptyList(),
    val todayScheduledTasks: List<Task> = emptyList(),
    val todayAllDayTasks: List<Task> = emptyList(),
    val upcomingTasks: List<Task> = emptyList(),
    val completedRecentTasks: List<Task> = emptyList(),
    val is24HourFormat: Boolean = false,
    val isLoading: Boolean = true
)
