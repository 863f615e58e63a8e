/*
 * Builds the task list screen state by joining the task, category and 24-hour-format flows with
 * five filter flows that the user sets through the setter methods. The filter flows are nested in
 * inner combine calls so they arrive as one FilterState alongside the three repository flows. Each
 * emission from any source filters the tasks, sorts them, and wraps the result in TasksUiState.
 * The toggle and delete actions run in viewModelScope: each calls a use case, then updates
 * reminders, then refreshes widgets.
 */
package com.dalvotec.app.ui.tasks

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.domain.repository.CategoryRepository
import com.dalvotec.app.domain.repository.PreferencesRepository
import com.dalvotec.app.domain.repository.TaskRepository
import com.dalvotec.app.domain.usecase.CompleteTaskUseCase
import com.dalvotec.app.domain.usecase.DeleteTaskUseCase
import com.dalvotec.app.domain.usecase.ReopenTaskUseCase
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.platform.widgets.WidgetRefreshCoordinator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.LocalTime

class TasksViewModel(
    private val taskRepository: TaskRepository,
    private val categoryRepository: CategoryRepository,
    private val preferencesRepository: PreferencesRepository,
    private val completeTaskUseCase: CompleteTaskUseCase,
    private val reopenTaskUseCase: ReopenTaskUseCase,
    private val deleteTaskUseCase: DeleteTaskUseCase
) : ViewModel() {

    // UI Filter control states
    private val _searchQuery = MutableStateFlow("")
    /**
     * A null value in this filter or the two below it disables that filter.
     */
    private val _statusFilter = MutableStateFlow<TaskStatus?>(null) // Null means show all
    private val _priorityFilter = MutableStateFlow<Priority?>(null)
    private val _categoryFilter = MutableStateFlow<String?>(null)
    private val _sortOrder = MutableStateFlow(TaskSortOrder.DUE_DATE)

    // Combine filters to produce filtered state
    val uiState: StateFlow<TasksUiState> = combine(
        taskRepository.getAllTasksFlow(),
        categoryRepository.getAllCategoriesFlow(),
        preferencesRepository.is24HourFormatFlow(),
        combine(
            _searchQuery,
            _statusFilter,
            _priorityFilter,
            combine(_categoryFilter, _sortOrder) { cat, sort -> cat to sort }
        ) { query, status, priority, catSort ->
            FilterState(query, status, priority, catSort.first, catSort.second)
        }
    ) { tasks, categories, is24h, filter ->
        val today = LocalDate.now()
        // The date and time are read once per emission. The overdue order only changes when some
        // upstream flow emits, not as the clock moves on.
        val nowTime = LocalTime.now()

        var filteredTasks = tasks.filter { task ->
            val matchesQuery = if (filter.query.isBlank()) {
                // A blank query, including one of only spaces, matches every task.
                true
            } else {
                // The query matches inside the title or the notes, ignoring case. For example,
                // "milk" matches the title "Buy Milk", and a task with null notes can match only
                // on its title.
                task.title.contains(filter.query, ignoreCase = true) ||
                        (task.notes != null && task.notes.contains(filter.query, ignoreCase = true))
            }

            val matchesStatus = if (filter.status == null) {
                true
            } else {
                task.status == filter.status
            }

            val matchesPriority = if (filter.priority == null) {
                true
            } else {
                task.priority == filter.priority
            }

            val matchesCategory = if (filter.categoryId == null) {
                true
            } else {
                task.categoryId == filter.categoryId
            }

            // A task is kept only if it passes all four checks. Any filter left at null passes
            // every task.
            matchesQuery && matchesStatus && matchesPriority && matchesCategory
        }

        filteredTasks = when (filter.sortOrder) {
            TaskSortOrder.DUE_DATE -> {
                // Overdue tasks come first because false sorts before true. Next comes the
                // earliest due date, then the earliest time, and missing values sort last as MAX.
                // For example: an overdue task due yesterday, then one due tomorrow at 09:00, then
                // one with no date.
                filteredTasks.sortedWith(
                    compareBy<Task> { !it.isOverdue(today, nowTime) }
                        .thenBy { it.dueDate ?: LocalDate.MAX }
                        .thenBy { it.scheduledTime ?: LocalTime.MAX }
                )
            }
            TaskSortOrder.PRIORITY -> {
                // The sort is stable, so tasks with equal priority keep the order they had in the
                // repository list.
                filteredTasks.sortedByDescending { it.priority.value }
            }
            TaskSortOrder.TITLE -> {
                // Titles are lowercased so that "apple" sorts before "Banana".
                filteredTasks.sortedBy { it.title.lowercase() }
            }
            TaskSortOrder.CREATED -> {
                // The newest tasks come first.
                filteredTasks.sortedByDescending { it.createdAtEpochMs }
            }
        }

        // Screens see the default TasksUiState() until the first combined emission arrives.
        // WhileSubscribed(5000) keeps the upstream flows running for five seconds after the last
        // collector leaves.
        TasksUiState(
            tasks = filteredTasks,
            allCategories = categories,
            searchQuery = filter.query,
            selectedStatusFilter = filter.status,
            selectedPriorityFilter = filter.priority,
            selectedCategoryId = filter.categoryId,
            sortOrder = filter.sortOrder,
            is24HourFormat = is24h,
            isLoading = false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = TasksUiState()
    )

    // User actions
    fun onSearchQueryChanged(query: String) {
        // Setting a new value makes uiState recompute. Setting an equal value emits nothing.
        _searchQuery.value = query
    }

    fun onStatusFilterChanged(status: TaskStatus?) {
        _statusFilter.value = status
    }

    fun onPriorityFilterChanged(priority: Priority?) {
        _priorityFilter.value = priority
    }

    fun onCategoryFilterChanged(categoryId: String?) {
        _categoryFilter.value = categoryId
    }

    fun onSortOrderChanged(sortOrder: TaskSortOrder) {
        _sortOrder.value = sortOrder
    }

    fun toggleTaskCompletion(context: Context, task: Task) {
        viewModelScope.launch {
            if (task.isCompleted) {
                reopenTaskUseCase(task.id)
                // Reminders are scheduled from a copy marked OPEN, because the task passed in
                // still carries its completed status.
                ReminderScheduler.scheduleRemindersForTask(context, task.copy(status = TaskStatus.OPEN))
            } else {
                completeTaskUseCase(task.id)
                ReminderScheduler.cancelRemindersForTask(context, task.id)
            }
            // The widgets are refreshed only after the repository change and the reminder update
            // have run.
            WidgetRefreshCoordinator.refreshAllWidgets(context)
        }
    }

    fun deleteTask(context: Context, task: Task) {
        viewModelScope.launch {
            deleteTaskUseCase(task.id)
            // Reminders are cancelled by id after the deletion, so no alarm is left for the
            // removed task.
            ReminderScheduler.cancelRemindersForTask(context, task.id)
            WidgetRefreshCoordinator.refreshAllWidgets(context)
        }
    }

    // Helper data class to cleanly merge filters
    private data class FilterState(
        val query: String,
        val status: TaskStatus?,
        val priority: Priority?,
        val categoryId: String?,
        val sortOrder: TaskSortOrder
    )
}
