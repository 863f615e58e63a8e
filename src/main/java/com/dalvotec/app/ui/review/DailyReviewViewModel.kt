/*
 * Holds the daily review list and removes each task from it once the user settles it by completing
 * it, moving it to tomorrow, rescheduling it or keeping it pending. Loading runs at construction
 * and puts today's review tasks and the 24-hour clock setting into one state flow. Each action
 * first changes the task through a use case, then updates reminders and widgets, and only then
 * drops it from the local list, so the list shrinks without a reload.
 */
package com.dalvotec.app.ui.review

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvotec.app.domain.repository.PreferencesRepository
import com.dalvotec.app.domain.usecase.CompleteTaskUseCase
import com.dalvotec.app.domain.usecase.DailyReviewUseCase
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.platform.widgets.WidgetRefreshCoordinator
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DailyReviewViewModel(
    private val dailyReviewUseCase: DailyReviewUseCase,
    private val completeTaskUseCase: CompleteTaskUseCase,
    private val preferencesRepository: PreferencesRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(DailyReviewUiState())
    val uiState: StateFlow<DailyReviewUiState> = _uiState.asStateFlow()

    init {
        loadReviewTasks()
    }

    fun loadReviewTasks() {
        viewModelScope.launch {
            val today = LocalDate.now()
            val tasks = dailyReviewUseCase.getReviewTasks(today)
            // first() reads only the current setting, so later preference changes do not reach
            // this state until the list is loaded again.
            val is24h = preferencesRepository.is24HourFormatFlow().first()
            // The copy arguments are positional, so their order must match the parameter order of
            // DailyReviewUiState.
            _uiState.update { it.copy(tasks, is24h, tasks.isEmpty(), false) }
        }
    }

    fun markComplete(context: Context, taskId: String) {
        viewModelScope.launch {
            completeTaskUseCase(taskId)
            ReminderScheduler.cancelRemindersForTask(context, taskId)
            WidgetRefreshCoordinator.refreshAllWidgets(context)
            removeTaskFromReview(taskId)
        }
    }

    fun moveToTomorrow(context: Context, taskId: String) {
        viewModelScope.launch {
            val today = LocalDate.now()
            val task = dailyReviewUseCase.moveTaskToTomorrow(taskId, today)
            // Reminders are rescheduled only when the use case returns a task, but widgets refresh
            // and the task leaves the list either way.
            if (task != null) {
                ReminderScheduler.scheduleRemindersForTask(context, task)
            }
            WidgetRefreshCoordinator.refreshAllWidgets(context)
            removeTaskFromReview(taskId)
        }
    }

    fun rescheduleToDate(context: Context, taskId: String, newDate: LocalDate) {
        viewModelScope.launch {
            val task = dailyReviewUseCase.rescheduleTaskToDate(taskId, newDate)
            if (task != null) {
                ReminderScheduler.scheduleRemindersForTask(context, task)
            }
            WidgetRefreshCoordinator.refreshAllWidgets(context)
            removeTaskFromReview(taskId)
        }
    }

    /**
     * Stored data stays as it is; the task is only hidden from this review list.
     */
    fun keepPending(taskId: String) {
        removeTaskFromReview(taskId)
    }

    /**
     * Filtering by id leaves the list unchanged for an unknown id. isEmpty is recomputed too, so
     * removing the only task sets it to true.
     */
    private fun removeTaskFromReview(taskId: String) {
        _uiState.update { state ->
            val updated = state.reviewTasks.filter { it.id != taskId }
            state.copy(reviewTasks = updated, isEmpty = updated.isEmpty())
        }
    }
}
