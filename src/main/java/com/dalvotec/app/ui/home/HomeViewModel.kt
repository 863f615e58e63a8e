/*
 * Builds the home screen's state and handles task actions from that screen. The task list and the
 * 24-hour preference are merged into one HomeUiState, which is rebuilt each time either flow
 * emits. Open tasks are split into overdue, timed today, untimed today and upcoming lists, with
 * today's progress counted alongside. The completion and delete actions run in viewModelScope,
 * calling a use case first, then updating reminders and refreshing widgets.
 */
package com.dalvotec.app.ui.home

import android.content.Context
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
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel

class HomeViewModel(
    private val taskRepository: TaskRepository,
    private val preferencesRepository: PreferencesRepository,
    private val completeTaskUseCase: CompleteTaskUseCase,
    private val reopenTaskUseCase: ReopenTaskUseCase,
    private val deleteTaskUseCase: DeleteTaskUseCase
) : ViewModel() {

    /**
     * Holds HomeUiState() until the first combined emission arrives; upstream collection stops 5
     * seconds after the last collector leaves.
     */
    val uiState: StateFlow<HomeUiState> = combine(
        taskRepository.getAllTasksFlow(),
        preferencesRepository.is24HourFormatFlow()
    ) { allTasks, is24Hour ->
        val today = LocalDate.now()
        // Date and time are read per emission, so a task becomes overdue on screen only when a
        // flow next emits.
        val now = LocalTime.now()

        val nowHour = now.hour
        val greeting = getGreeting(nowHour)
        val dateFormatter = DateTimeFormatter.ofPattern("EEEE, MMMM d")
        val currentDateFormatted = today.format(dateFormatter)

        val overdueTasks = allTasks.filter { task ->
            task.isOpen && task.isOverdue(today, now)
        }

        // Overdue tasks are excluded here, so no task appears both as overdue and as due today.
        val todayOpenTasks = allTasks.filter { task ->
            task.isOpen && task.isDueToday(today) && !task.isOverdue(today, now)
        }

        // Schedule Today: tasks with specific scheduledTime happening today, sorted by scheduledTime
        val scheduleToday = todayOpenTasks
            .filter { it.scheduledTime != null }
            .sortedBy { it.scheduledTime }

        // Due Today (Untimed): tasks happening today WITHOUT a specific scheduledTime
        val dueTodayUntimed = todayOpenTasks
            .filter { it.scheduledTime == null }

        // Requires a due date strictly after today, sorts earliest first and keeps at most five.
        val upcomingTasks = allTasks.filter { task ->
            task.isOpen && task.dueDate != null && task.dueDate.isAfter(today)
        }.sortedBy { it.dueDate }.take(5)

        // Counts every task due today whatever its status, so the total includes completed ones.
        val tasksForTodayAll = allTasks.filter { it.dueDate == today }
        val completedTodayCount = tasksForTodayAll.count { it.isCompleted }
        val totalTodayCount = tasksForTodayAll.size
        
        // Guarding zero keeps the ratio from becoming NaN; for example, 1 completed of 4 due today
        // gives 0.25.
        val progress = if (totalTodayCount > 0) {
            completedTodayCount.toFloat() / totalTodayCount.toFloat()
        } else {
            0f
        }

        // Keeps the first five completed tasks in repository order, with no sorting here.
        val recentCompleted = allTasks
            .filter { it.isCompleted }
            .take(5)

        HomeUiState(
            greeting = greeting,
            currentDateText = currentDateFormatted,
            totalTodayTasksCount = totalTodayCount,
            completedTodayTasksCount = completedTodayCount,
            todayProgress = progress,
            overdueTasks = overdueTasks,
            todayScheduledTasks = scheduleToday,
            todayAllDayTasks = dueTodayUntimed,
            upcomingTasks = upcomingTasks,
            completedRecentTasks = recentCompleted,
            is24HourFormat = is24Hour,
            isLoading = false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = HomeUiState()
    )

    /**
     * Hours 22 through 4 fall to the else branch, so hour 3 yields "Good night".
     */
    private fun getGreeting(hour: Int): String = when {
        hour in 5..11 -> "Good morning"
        hour in 12..16 -> "Good afternoon"
        hour in 17..21 -> "Good evening"
        else -> "Good night"
    }

    fun toggleTaskCompletion(context: Context, task: Task) {
        viewModelScope.launch {
            if (task.isCompleted) {
                reopenTaskUseCase(task.id)
                // The passed task still has its old status, so a copy marked OPEN is handed to the
                // scheduler.
                ReminderScheduler.scheduleRemindersForTask(context, task.copy(status = TaskStatus.OPEN))
            } else {
                completeTaskUseCase(task.id)
                ReminderScheduler.cancelRemindersForTask(context, task.id)
            }
            // Runs after either branch so widgets reflect the new status.
            WidgetRefreshCoordinator.refreshAllWidgets(context)
        }
    }

    fun deleteTask(context: Context, task: Task) {
        viewModelScope.launch {
            deleteTaskUseCase(task.id)
            // Reminders are cancelled by id after deletion, since the task no longer exists to
            // reschedule.
            ReminderScheduler.cancelRemindersForTask(context, task.id)
            WidgetRefreshCoordinator.refreshAllWidgets(context)
        }
    }
}
