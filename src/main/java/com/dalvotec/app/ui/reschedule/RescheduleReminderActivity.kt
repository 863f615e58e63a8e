package com.dalvotec.app.ui.reschedule

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalvotec.app.DalvoTecApp
import com.dalvotec.app.platform.notifications.NotificationHelper
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.platform.widgets.WidgetRefreshCoordinator
import com.dalvotec.app.ui.theme.DalvoTecTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Standalone activity for rescheduling a reminder from the notification.
 */
class RescheduleReminderActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val taskId = intent.getStringExtra("extra_task_id")
        // If the intent has no notification-id extra, the id is derived from the task id through
        // NotificationHelper. The fallback is computed before the null check below, so -1 is used
        // only when taskId is null, and that path finishes anyway.
        val notificationId = intent.getIntExtra(
            "extra_notification_id",
            taskId?.let { NotificationHelper.getNotificationIdForTask(it) } ?: -1
        )

        // With no task id there is nothing to reschedule, so the activity shows a toast and closes
        // before any UI is set.
        if (taskId == null) {
            Toast.makeText(this, "Task not found", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val app = application as DalvoTecApp

        setContent {
            DalvoTecTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Loading the task and reading the clock format are handed to
                        // RescheduleContent as lambdas, so the content decides when they run.
                        // getIs24Hour takes only the current value of the preference flow. Cancel
                        // just closes the activity without changing anything.
                        RescheduleContent(
                            taskId = taskId,
                            onConfirm = { hours, minutes ->
                                // Schedule on background thread
                                CoroutineScope(Dispatchers.IO).launch {
                                    // The use case returns a Result. A failure stops the work
                                    // before any rescheduling, dismissal or widget refresh
                                    // happens.
                                    val result = app.appContainer.rescheduleReminderUseCase(taskId, hours, minutes)
                                    if (result.isFailure) {
                                        // Toasts are shown from the main thread, so the failure
                                        // message is posted there. The text falls back to a fixed
                                        // string when the exception has no message.
                                        withContext(Dispatchers.Main) {
                                            Toast.makeText(
                                                this@RescheduleReminderActivity,
                                                result.exceptionOrNull()?.message ?: "Failed to reschedule",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                        // After a failure the activity stays open, so the user can
                                        // confirm again.
                                        return@launch
                                    }
                                    // This cannot throw, because the failure case already returned
                                    // above.
                                    val updatedTask = result.getOrThrow()
                                    // The alarms are rebuilt from the updated task, then the
                                    // notification that opened this screen is dismissed, and then
                                    // the widgets are refreshed to show the new time. All three
                                    // calls run on the IO coroutine.
                                    ReminderScheduler.scheduleRemindersForTask(this@RescheduleReminderActivity, updatedTask)
                                    NotificationHelper.dismissNotification(this@RescheduleReminderActivity, notificationId)
                                    WidgetRefreshCoordinator.refreshAllWidgets(this@RescheduleReminderActivity)
                                    withContext(Dispatchers.Main) {
                                        Toast.makeText(
                                            this@RescheduleReminderActivity,
                                            "Reminder rescheduled for $hours hr $minutes min from now",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        // The activity closes only after a successful reschedule,
                                        // once the confirmation toast has been shown.
                                        finish()
                                    }
                                }
                            },
                            onCancel = { finish() },
                            getTaskById = { app.appContainer.taskRepository.getTaskById(taskId) },
                            getIs24Hour = { app.appContainer.preferencesRepository.is24HourFormatFlow().first() },
                        )
                    }
                }
            }
        }
    }
}
