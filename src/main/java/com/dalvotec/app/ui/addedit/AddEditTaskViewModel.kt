/*
 * Backs the add/edit task form, keeping all form fields in one state flow that the screen observes
 * and the handlers change through update. At construction, loadData fills the form once from
 * categories, stored preferences and, when an id is given and found, the stored task and its
 * recurrence series. saveTask turns the form into a task. It writes the series first, then the
 * task, then schedules reminders and refreshes widgets, and sets isSaved last. editedTask is set
 * only by loadData and read by saveTask, so a save made before loading finishes gives the task
 * status OPEN and a creation time of now.
 */
package com.dalvotec.app.ui.addedit

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvotec.app.data.local.dao.RecurrenceSeriesDao
import com.dalvotec.app.data.local.database.toEntity
import com.dalvotec.app.domain.model.AdvanceReminder
import com.dalvotec.app.domain.model.Category
import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.domain.model.RecurrenceFrequency
import com.dalvotec.app.domain.model.RecurrenceSeries
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.domain.repository.CategoryRepository
import com.dalvotec.app.domain.repository.PreferencesRepository
import com.dalvotec.app.domain.repository.TaskRepository
import com.dalvotec.app.domain.usecase.CreateTaskUseCase
import com.dalvotec.app.domain.usecase.UpdateTaskUseCase
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.platform.widgets.WidgetRefreshCoordinator
import java.time.LocalDate
import java.time.LocalTime
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A null initialTaskId opens an empty form, and an id that matches no stored task falls through to
 * the same new-task defaults.
 */
class AddEditTaskViewModel(
    private val taskRepository: TaskRepository,
    private val categoryRepository: CategoryRepository,
    private val preferencesRepository: PreferencesRepository,
    private val recurrenceSeriesDao: RecurrenceSeriesDao,
    private val createTaskUseCase: CreateTaskUseCase,
    private val updateTaskUseCase: UpdateTaskUseCase,
    private val initialTaskId: String?
) : ViewModel() {

    /**
     * taskId is seeded from initialTaskId, so saveTask reuses that id even when no stored task was
     * found for it.
     */
    private val _uiState = MutableStateFlow(AddEditTaskUiState(taskId = initialTaskId))
    val uiState: StateFlow<AddEditTaskUiState> = _uiState.asStateFlow()

    /** The stored task being edited; saving keeps its creation time and completion. */
    private var editedTask: Task? = null

    init {
        loadData()
    }

    /**
     * Each preference flow is read for its first value only, so preference changes made while the
     * form is open do not reach it.
     */
    private fun loadData() {
        viewModelScope.launch {
            val categories = categoryRepository.getAllCategories()
            val is24h = preferencesRepository.is24HourFormatFlow().first()
            val defaultCategoryId = preferencesRepository.getDefaultCategoryIdFlow().first()
            val defaultAdvanceMinutes = preferencesRepository.getDefaultAdvanceReminderMinutesFlow().first()

            if (initialTaskId != null) {
                val task = taskRepository.getTaskById(initialTaskId)
                if (task != null) {
                    editedTask = task
                    // selectedCategory becomes null when the task's category id matches none of
                    // the loaded categories.
                    val category = categories.find { it.id == task.categoryId }
                    // The frequency stays null when the task has no series id or when no series
                    // row is found for it.
                    val seriesFrequency = if (task.recurrenceSeriesId != null) {
                        val series = recurrenceSeriesDao.getSeriesById(task.recurrenceSeriesId)
                        series?.frequency?.let { RecurrenceFrequency.fromValue(it) }
                    } else null

                    _uiState.update {
                        it.copy(
                            taskId = task.id,
                            title = task.title,
                            notes = task.notes ?: "",
                            selectedCategory = category,
                            allCategories = categories,
                            dueDate = task.dueDate,
                            scheduledTime = task.scheduledTime,
                            priority = task.priority,
                            reminderEnabled = task.reminderEnabled,
                            advanceReminder = task.advanceReminder ?: AdvanceReminder.fromMinutes(defaultAdvanceMinutes),
                            recurrenceFrequency = seriesFrequency,
                            is24HourFormat = is24h,
                            isEditing = true,
                            isLoading = false
                        )
                    }
                    // Returning here skips the new-task defaults below, which would otherwise
                    // overwrite isEditing and the selected category.
                    return@launch
                }
            }

            // The preferred default category wins, then the first category flagged isDefault, then
            // none; with preference id "b" and categories a(isDefault) and b, b is chosen.
            val defaultCategory = categories.find { it.id == defaultCategoryId } ?: categories.find { it.isDefault }
            _uiState.update {
                it.copy(
                    allCategories = categories,
                    selectedCategory = defaultCategory,
                    advanceReminder = AdvanceReminder.fromMinutes(defaultAdvanceMinutes),
                    is24HourFormat = is24h,
                    isEditing = false,
                    isLoading = false
                )
            }
        }
    }

    fun onTitleChanged(newTitle: String) {
        _uiState.update { it.copy(title = newTitle, titleError = null) }
    }

    fun onNotesChanged(newNotes: String) {
        _uiState.update { it.copy(notes = newNotes) }
    }

    fun onCategorySelected(category: Category?) {
        _uiState.update { it.copy(selectedCategory = category) }
    }

    /**
     * With a time of 09:00 already set, picking a date turns the reminder on, and clearing the
     * date turns it off; picking a date with no time set keeps the previous toggle.
     */
    fun onDateSelected(date: LocalDate?) {
        _uiState.update {
            val canEnableReminder = date != null && it.scheduledTime != null
            it.copy(
                dueDate = date,
                reminderEnabled = if (canEnableReminder) true else if (date == null) false else it.reminderEnabled
            )
        }
    }

    /**
     * Picking a time with no due date sets the date to today, because a time alone cannot place a
     * reminder; clearing the time turns the reminder off but leaves the date.
     */
    fun onTimeSelected(time: LocalTime?) {
        _uiState.update {
            val finalDate = it.dueDate ?: if (time != null) LocalDate.now() else null
            it.copy(scheduledTime = time, dueDate = finalDate, reminderEnabled = if (time == null) false else true)
        }
    }

    fun onPrioritySelected(priority: Priority) {
        _uiState.update { it.copy(priority = priority) }
    }

    fun onReminderToggled(enabled: Boolean) {
        _uiState.update { it.copy(reminderEnabled = enabled) }
    }

    fun onAdvanceReminderSelected(advanceReminder: AdvanceReminder) {
        _uiState.update { it.copy(advanceReminder = advanceReminder) }
    }

    fun onRecurrenceSelected(frequency: RecurrenceFrequency?) {
        _uiState.update { it.copy(recurrenceFrequency = frequency) }
    }

    fun saveTask(context: Context) {
        // The form is read once here, so edits made after tapping save are not part of the saved
        // task.
        val state = _uiState.value
        // The title is trimmed before the check, so "   " is rejected and nothing is launched;
        // onTitleChanged clears the error again.
        if (state.title.trim().isEmpty()) {
            _uiState.update { it.copy(titleError = "Title cannot be empty") }
            return
        }

        viewModelScope.launch {
            val currentTime = System.currentTimeMillis()
            var recurrenceSeriesId: String? = null

            // A series is stored only when both a frequency and a due date are set. Otherwise the
            // task is saved with no series id.
            if (state.recurrenceFrequency != null && state.dueDate != null) {
                // An edited task's stored series is updated in place rather than repeated by a new one.
                val storedSeries = editedTask?.recurrenceSeriesId?.let { recurrenceSeriesDao.getSeriesById(it) }
                // Every series is saved with interval 1, and its template copies the current form,
                // so later occurrences follow the edited values.
                val series = RecurrenceSeries(
                    id = storedSeries?.id ?: UUID.randomUUID().toString(),
                    frequency = state.recurrenceFrequency,
                    interval = 1,
                    startDate = state.dueDate,
                    templateTitle = state.title.trim(),
                    templateNotes = if (state.notes.isBlank()) null else state.notes,
                    templateCategoryId = state.selectedCategory?.id,
                    templateScheduledTime = state.scheduledTime,
                    templatePriority = state.priority,
                    templateReminderEnabled = state.reminderEnabled,
                    templateAdvanceReminder = state.advanceReminder,
                    isActive = true,
                    createdAtEpochMs = storedSeries?.createdAtEpochMs ?: currentTime
                )
                // The series is stored before the task, so the task's recurrenceSeriesId points
                // to an existing row.
                if (storedSeries != null) recurrenceSeriesDao.updateSeries(series.toEntity())
                else recurrenceSeriesDao.insertSeries(series.toEntity())
                // Without a frequency or due date the id stays null, and an edited task loses its
                // series link while the stored series row is left as is.
                recurrenceSeriesId = series.id
            }

            // Status, completion time and creation time come from the stored task when editing, so
            // an edit does not reopen a completed task or reset when it was created.
            val task = Task(
                id = state.taskId ?: UUID.randomUUID().toString(),
                title = state.title.trim(),
                notes = if (state.notes.isBlank()) null else state.notes,
                categoryId = state.selectedCategory?.id,
                category = state.selectedCategory,
                dueDate = state.dueDate,
                scheduledTime = state.scheduledTime,
                priority = state.priority,
                status = editedTask?.status ?: TaskStatus.OPEN,
                completedAtEpochMs = editedTask?.completedAtEpochMs,
                reminderEnabled = state.reminderEnabled,
                advanceReminder = state.advanceReminder,
                recurrenceSeriesId = recurrenceSeriesId,
                createdAtEpochMs = editedTask?.createdAtEpochMs ?: currentTime,
                updatedAtEpochMs = currentTime
            )

            // isEditing, not the presence of taskId, picks the use case, so an unmatched
            // initialTaskId is created as a new task under that id.
            if (state.isEditing) {
                updateTaskUseCase(task)
            } else {
                createTaskUseCase(task)
            }

            // Reminders are scheduled from the task just built, after the write, so they use the
            // values that were saved.
            ReminderScheduler.scheduleRemindersForTask(context, task)

            WidgetRefreshCoordinator.refreshAllWidgets(context)

            // isSaved is set only after reminders and widgets are handled, so the screen can react
            // to it without cutting those steps short.
            _uiState.update { it.copy(isSaved = true) }
        }
    }
}
