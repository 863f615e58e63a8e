package com.dalvotec.app.ui.review

import com.dalvotec.app.domain.model.Task

/**
 * UI state for the Daily Review screen: overdue and today's open tasks. isLoading starts true.
 */
data class DailyReviewUiState(
    val reviewTasks: List<Task> = emptyList(),
    val is24HourFormat: Boolean = false,
    val isEmpty: Boolean = false,
    val isLoading: Boolean = true,
)
