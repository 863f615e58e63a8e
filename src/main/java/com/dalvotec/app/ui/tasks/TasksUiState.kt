/*
 * Bundles the visible tasks with the search, filter and sort choices into one immutable state for
 * the tasks screen.
 */
package com.dalvotec.app.ui.tasks

import com.dalvotec.app.domain.model.Category
import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus

/**
 * The defaults are an empty query, null status, priority and category filters, due-date sorting
 * and is24HourFormat false.
 */
data class TasksUiState(
    val tasks: List<Task>                           = emptyList(),
    val allCategories: List<Category>               = emptyList(),
    val searchQuery: String                         = "",
    val selectedStatusFilter: TaskStatus?           = null,
    val selectedPriorityFilter: Priority?           = null,
    val selectedCategoryId: String?                 = null,
    val sortOrder: TaskSortOrder                    = TaskSortOrder.DUE_DATE,
    val is24HourFormat: Boolean                     = false,
    val isLoading: Boolean                          = true,
)
