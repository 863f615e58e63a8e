/*
 * Backs the settings screen by merging preference, category and status-message streams into one
 * StateFlow and by turning user actions into preference writes, alarm scheduling and backup import
 * or export. Setters only write to PreferencesRepository, and their new values come back into
 * uiState through the repository flows. The status message is the only state held here; export and
 * import set it, and clearStatusMessage resets it.
 */
package com.dalvotec.app.ui.settings

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvotec.app.data.export.DataBackupManager
import com.dalvotec.app.data.export.ImportMode
import com.dalvotec.app.domain.repository.AppTheme
import com.dalvotec.app.domain.repository.CategoryRepository
import com.dalvotec.app.domain.repository.PreferencesRepository
import com.dalvotec.app.domain.repository.TaskRepository
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.platform.widgets.WidgetRefreshCoordinator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val preferencesRepository: PreferencesRepository,
    private val categoryRepository: CategoryRepository,
    private val taskRepository: TaskRepository,
    private val dataBackupManager: DataBackupManager
) : ViewModel() {

    /**
     * Null means no message. Each export or import attempt sets it, and it stays visible as
     * exportStatusMessage until clearStatusMessage runs.
     */
    private val _statusMessage = MutableStateFlow<String?>(null)

    /**
     * The nine source streams are grouped into two intermediate flows so that the final combine
     * takes only four inputs, which stays within the typed combine overloads.
     */
    private val reviewPrefsFlow = combine(
        preferencesRepository.getDailyReviewEnabledFlow(),
        preferencesRepository.getDailyReviewHourFlow(),
        preferencesRepository.getDailyReviewMinuteFlow()
    ) { enabled, hour, minute ->
        ReviewPrefs(enabled, hour, minute)
    }

    // Group related preference streams into intermediate flows
    private val miscPrefsFlow = combine(
        preferencesRepository.getThemeFlow(),
        preferencesRepository.is24HourFormatFlow(),
        preferencesRepository.getDefaultCategoryIdFlow(),
        preferencesRepository.getDefaultAdvanceReminderMinutesFlow()
    ) { theme, is24Hour, catId, advanceMin ->
        MiscPrefs(theme, is24Hour, catId, advanceMin)
    }

    /**
     * combine emits only after every source has emitted at least once, so the default
     * SettingsUiState() is shown until then. WhileSubscribed(5000) keeps the upstream collected
     * for 5 seconds after the last collector leaves, so a quick resubscribe does not restart it.
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        miscPrefsFlow,
        reviewPrefsFlow,
        categoryRepository.getAllCategoriesFlow(),
        _statusMessage
    ) { misc, review, categories, statusMsg ->
        SettingsUiState(
            theme = misc.theme,
            is24HourFormat = misc.is24Hour,
            dailyReviewEnabled = review.enabled,
            dailyReviewHour = review.hour,
            dailyReviewMinute = review.minute,
            defaultCategoryId = misc.defaultCategoryId,
            defaultAdvanceReminderMinutes = misc.defaultAdvanceMin,
            allCategories = categories,
            exportStatusMessage = statusMsg,
            isLoading = false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = SettingsUiState()
    )

    /**
     * Holds the four ungrouped preferences so they can pass through combine as a single value.
     */
    private data class MiscPrefs(
        val theme: AppTheme,
        val is24Hour: Boolean,
        val defaultCategoryId: String?,
        val defaultAdvanceMin: Int
    )

    private data class ReviewPrefs(
        val enabled: Boolean,
        val hour: Int,
        val minute: Int
    )

    /**
     * Each simple setter launches its write in viewModelScope and returns at once. The screen sees
     * the change only when the repository flow re-emits it.
     */
    fun setTheme(theme: AppTheme) {
        viewModelScope.launch {
            preferencesRepository.setTheme(theme)
        }
    }

    fun setIs24HourFormat(is24Hour: Boolean) {
        viewModelScope.launch {
            preferencesRepository.setIs24HourFormat(is24Hour)
        }
    }

    /**
     * When enabling, the alarm uses the hour and minute currently in uiState. When disabling, only
     * the preference is written here.
     */
    fun setDailyReviewEnabled(context: Context, enabled: Boolean) {
        viewModelScope.launch {
            preferencesRepository.setDailyReviewEnabled(enabled)
            if (enabled) {
                val currentHour = uiState.value.dailyReviewHour
                val currentMinute = uiState.value.dailyReviewMinute
                ReminderScheduler.scheduleDailyReviewAlarm(context, currentHour, currentMinute)
            }
        }
    }

    /**
     * The alarm uses the hour and minute arguments rather than uiState, because uiState may not
     * yet reflect the two writes just made. Rescheduling happens only if uiState reports the
     * review as enabled.
     */
    fun setDailyReviewTime(context: Context, hour: Int, minute: Int) {
        viewModelScope.launch {
            preferencesRepository.setDailyReviewHour(hour)
            preferencesRepository.setDailyReviewMinute(minute)

            // Immediately re-schedule the daily review alarm with the new custom time
            if (uiState.value.dailyReviewEnabled) {
                ReminderScheduler.scheduleDailyReviewAlarm(context, hour, minute)
            }
        }
    }

    fun setDefaultCategoryId(categoryId: String?) {
        viewModelScope.launch {
            preferencesRepository.setDefaultCategoryId(categoryId)
        }
    }

    fun setDefaultAdvanceReminderMinutes(minutes: Int) {
        viewModelScope.launch {
            preferencesRepository.setDefaultAdvanceReminderMinutes(minutes)
        }
    }

    /**
     * A null stream gives its own message. getOrThrow turns a failed Result into an exception, so
     * every other failure ends in the catch and shows "Export failed:" with the exception text.
     */
    fun exportData(context: Context, targetUri: Uri) {
        viewModelScope.launch {
            try {
                val outputStream = context.contentResolver.openOutputStream(targetUri)
                if (outputStream != null) {
                    val count = dataBackupManager.exportData(outputStream).getOrThrow()
                    _statusMessage.value = "Successfully exported $count tasks to JSON"
                } else {
                    _statusMessage.value = "Failed to open export file destination"
                }
            } catch (e: Exception) {
                _statusMessage.value = "Export failed: ${e.localizedMessage ?: "Unknown error"}"
            }
        }
    }

    /**
     * The order matters: reminders are reconciled and widgets refreshed only after a successful
     * import. If importData fails, getOrThrow throws before either runs. On success, the message
     * reports the count and mode.name.
     */
    fun importData(context: Context, sourceUri: Uri, mode: ImportMode) {
        viewModelScope.launch {
            try {
                val inputStream = context.contentResolver.openInputStream(sourceUri)
                if (inputStream != null) {
                    val count = dataBackupManager.importData(inputStream, mode).getOrThrow()
                    // Reconcile alarms
                    ReminderScheduler.reconcileAllReminders(context, taskRepository, preferencesRepository)
                    WidgetRefreshCoordinator.refreshAllWidgets(context)
                    _statusMessage.value = "Successfully imported $count tasks (${mode.name})"
                } else {
                    _statusMessage.value = "Failed to open backup file"
                }
            } catch (e: Exception) {
                _statusMessage.value = "Import failed: ${e.localizedMessage ?: "Invalid backup file"}"
            }
        }
    }

    /**
     * Runs synchronously. combine then re-emits uiState with exportStatusMessage set to null.
     */
    fun clearStatusMessage() {
        _statusMessage.value = null
    }
}
