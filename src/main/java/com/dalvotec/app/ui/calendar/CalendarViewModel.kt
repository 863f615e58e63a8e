/*
 * Holds the chosen date in a state flow, loads that date's tasks from the repository, and merges
 * them with the 24-hour preference into one sorted screen state. Date changes made through
 * onDateSelected switch the task query. Completion toggles and deletes run in viewModelScope:
 * first the use case, then the reminder calls, then a widget refresh.
 */
package com.dalvotec.app.ui.calendar

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.domain.repository.PreferencesRepository
import com.dalvotec.app.domain.repository.TaskRepository
import com.dalvotec.app.domain.usecase.CompleteTaskUseCase
import com.dalvotec.app.domain.usecase.DeleteTaskUseCase
import com.dalvotec.app.domain.usecase.ReopenTaskUseCase
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.platform.widgets.WidgetRefreshCoordinator
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the Calendar screen.
 *
 * Manages the currently selected date, the tasks for that date, and
 * task mutation actions.
 */
class CalendarViewModel(
    private val taskRepository: TaskRepository,
    private val preferencesRepository: PreferencesRepository,
    private val completeTaskUseCase: CompleteTaskUseCase,
    private val reopenTaskUseCase: ReopenTaskUseCase,
    private val deleteTaskUseCase: DeleteTaskUseCase
) : ViewModel() {

    /**
     * Set once to today when the ViewModel is created; it stays on that date until onDateSelected
     * changes it.
     */
    private val _selectedDate = MutableStateFlow(LocalDate.now())

    /**
     * flatMapLatest drops the old date's query when the date changes. combine emits only after all
     * three flows have emitted. WhileSubscribed(5000) keeps the upstream running for 5 s after the
     * last collector leaves. In the sort, false comes before true, so open tasks lead, and a null
     * time becomes LocalTime.MAX, so it falls after a 23:59 task.
     */
    val uiState: StateFlow<CalendarUiState> = combine(
        _selectedDate.flatMapLatest { date -> taskRepository.getTasksForDateFlow(date) },
        _selectedDate,
        preferencesRepository.is24HourFormatFlow()
    ) { tasks, date, use24h ->
        CalendarUiState(
            selectedDate = date,
            // Open tasks first, then by scheduled time; untimed tasks go last
            tasksForDate = tasks.sortedWith(
                compareBy<Task> { it.isCompleted }.thenBy { it.scheduledTime ?: LocalTime.MAX }
            ),
            is24HourFormat = use24h,
            isLoading = false
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), CalendarUiState())

    /**
     * Selects a date to display tasks for.
     */
    fun onDateSelected(date: LocalDate) {
        _selectedDate.value = date
    }

    /**
     * Toggles completion status of a task.
     */
    fun toggleTaskCompletion(context: Context, task: Task) {
        viewModelScope.launch {
            if (task.isCompleted) {
                reopenTaskUseCase(task.id)
                // The task argument is the snapshot from before the reopen and is still completed,
                // so a copy with OPEN status is passed.
                ReminderScheduler.scheduleRemindersForTask(context, task.copy(status = TaskStatus.OPEN))
            } else {
                completeTaskUseCase(task.id)
                ReminderScheduler.cancelRemindersForTask(context, task.id)
            }
            // Runs after either branch, so the refresh comes after the status change in the same
            // coroutine.
            WidgetRefreshCoordinator.refreshAllWidgets(context)
        }
    }

    /**
     * Deletes a task.
     */
    fun deleteTask(context: Context, task: Task) {
        viewModelScope.launch {
            deleteTaskUseCase(task.id)
            // Reminders are cancelled only after the delete call returns.
            ReminderScheduler.cancelRemindersForTask(context, task.id)
            WidgetRefreshCoordinator.refreshAllWidgets(context)
        }
    }
}
