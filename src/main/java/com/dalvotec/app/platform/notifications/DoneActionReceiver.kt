package com.dalvotec.app.platform.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dalvotec.app.DalvoTecApp
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.platform.widgets.WidgetRefreshCoordinator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * BroadcastReceiver to handle "Done" action clicks from notifications.
 */
class DoneActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val taskId = intent.getStringExtra("extra_task_id") ?: return
        // Falls back to the ID derived from the task when the sender left out the extra.
        val notificationId = intent.getIntExtra(
            "extra_notification_id",
            NotificationHelper.getNotificationIdForTask(taskId)
        )

        // goAsync keeps the broadcast alive after onReceive returns, so the coroutine can finish
        // its work.
        val pendingResult = goAsync()
        val app = context.applicationContext as DalvoTecApp

        // Dispatch coroutine to perform the work on the IO dispatcher
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Mark as completed via use case
                app.appContainer.completeTaskUseCase(taskId)

                // Cancel any scheduled reminders/future alerts for this task
                ReminderScheduler.cancelRemindersForTask(context, taskId)

                // Dismiss notification from the tray
                NotificationHelper.dismissNotification(context, notificationId)

                // Refresh all app widgets
                WidgetRefreshCoordinator.refreshAllWidgets(context)
            } finally {
                // Runs on every path, including exceptions, so the pending broadcast is always
                // released.
                pendingResult.finish()
            }
        }
    }
}
