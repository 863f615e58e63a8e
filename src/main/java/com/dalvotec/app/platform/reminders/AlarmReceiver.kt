package com.dalvotec.app.platform.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.dalvotec.app.DalvoTecApp
import com.dalvotec.app.platform.notifications.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives the due, advance and rescheduled alarms set by ReminderScheduler, plus its test alarm.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getBooleanExtra("is_test_alarm", false)) {
            NotificationHelper.showTestNotification(context)
            return
        }

        val taskId = intent.getStringExtra(ReminderScheduler.EXTRA_TASK_ID) ?: return
        val alarmType = intent.getStringExtra(ReminderScheduler.EXTRA_ALARM_TYPE)
            ?: ReminderScheduler.ALARM_TYPE_DUE
        val advanceMinutes = intent.getIntExtra(ReminderScheduler.EXTRA_ADVANCE_MINUTES, 0)

        val pendingResult = goAsync()
        val app = context.applicationContext as DalvoTecApp

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val taskRepository = app.appContainer.taskRepository
                // The task may have been completed or deleted since the alarm was set.
                val task = taskRepository.getTaskById(taskId)
                if (task != null && task.isOpen) {
                    val minutes = if (alarmType == ReminderScheduler.ALARM_TYPE_ADVANCE) advanceMinutes else 0
                    NotificationHelper.showTaskReminderNotification(context, task, minutes)

                    if (alarmType == ReminderScheduler.ALARM_TYPE_RESCHEDULED) {
                        // An elapsed snooze would keep suppressing the due and advance alarms, so
                        // clear it and set any of those that are still ahead.
                        val cleared = taskRepository.clearSnooze(taskId)
                        if (cleared != null) {
                            ReminderScheduler.scheduleRemindersForTask(context, cleared)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("AlarmReceiver", "Failed to handle alarm for task $taskId", e)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
