/*
 * Turns task and preference data into Android AlarmManager broadcasts that AlarmReceiver and
 * DailyReviewAlarmReceiver later receive. For each task, scheduleRemindersForTask first cancels
 * the task's existing alarms, then sets either one snooze alarm or up to two alarms: one before
 * the due time and one at the due time. Each task alarm slot gets its own request code from
 * getRequestCode, and cancelRemindersForTask rebuilds those same codes so it can find and cancel
 * each alarm. Every scheduling path tries an exact alarm when ExactAlarmPermissionHelper allows
 * it, and otherwise uses an inexact alarm that can still fire while idle. reconcileAllReminders
 * goes through all tasks with active reminders and also restores the daily review alarm.
 */
package com.dalvotec.app.platform.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.repository.PreferencesRepository
import com.dalvotec.app.domain.repository.TaskRepository
import com.dalvotec.app.platform.notifications.NotificationHelper
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

/**
 * Holds no state of its own, since all alarm state lives in AlarmManager. That is why any set or
 * cancel call has to rebuild the same action, receiver and request code.
 */
object ReminderScheduler {
    private const val TAG = "ReminderScheduler"

    const val EXTRA_TASK_ID = "extra_task_id"
    const val EXTRA_ALARM_TYPE = "extra_alarm_type"
    const val EXTRA_ADVANCE_MINUTES = "extra_advance_minutes"
    const val ALARM_TYPE_DUE = "DUE"
    const val ALARM_TYPE_ADVANCE = "ADVANCE"
    const val ALARM_TYPE_RESCHEDULED = "RESCHEDULED"
    const val ACTION_ALARM_TRIGGERED = "com.dalvotec.app.ACTION_ALARM_TRIGGERED"
    const val ACTION_DAILY_REVIEW_TRIGGERED = "com.dalvotec.app.ACTION_DAILY_REVIEW_TRIGGERED"
    /**
     * Fixed request code for the single daily review alarm, so each new schedule call replaces the
     * previous one instead of adding another.
     */
    const val DAILY_REVIEW_REQUEST_CODE = 888888

    /**
     * Generates a stable Int request code for a task; the type offset keeps due, advance, and snoozed alarms apart.
     */
    private fun getRequestCode(taskId: String, typeOffset: Int): Int =
        Math.abs(taskId.hashCode()) * 10 + typeOffset

    /**
     * Main entry point for scheduling/rescheduling all alarms corresponding to a task.
     * Cleans up existing alarms first, then schedules them if valid criteria exist.
     */
    fun scheduleRemindersForTask(context: Context, task: Task) {
        // 1. Clear any previously scheduled alarms for this task first.
        cancelRemindersForTask(context, task.id)

        // This check runs after the cancel, so closing a task removes all of its pending alarms.
        if (!task.isOpen) return

        val now = System.currentTimeMillis()

        // 2. Check if task has an active snooze overriding standard schedule
        val snoozeMillis = task.snoozeUntilEpochMs
        // Any non-null snooze wins, even one that has already passed. In that case nothing is
        // scheduled and the due and advance alarms stay cancelled.
        if (snoozeMillis != null) {
            if (snoozeMillis > now) {
                // Offset 3 is the snooze slot. For example, a task whose hash is 123 gets request
                // code 1233, while its due alarm gets 1231.
                scheduleAlarm(
                    context = context,
                    triggerEpochMs = snoozeMillis,
                    requestCode = getRequestCode(task.id, 3),
                    taskId = task.id,
                    alarmType = ALARM_TYPE_RESCHEDULED
                )
            }
            // Returning here keeps the snooze alarm from being overwritten by, or firing
            // alongside, the standard reminders.
            return // If task is snoozed, don't set standard due date reminders
        }

        // 3. Check standard scheduled date & time reminders
        val dueDate = task.dueDate
        val scheduledTime = task.scheduledTime
        // The reminder flag, the date and the time are all required. Without any of them, only the
        // earlier cancel takes effect.
        if (!task.reminderEnabled || dueDate == null || scheduledTime == null) {
            return
        }

        val zone = ZoneId.systemDefault()
        // The date and time are read in the device's current zone. In a daylight-saving gap,
        // java.time moves the local time forward by the length of the gap.
        val taskDateTime = ZonedDateTime.of(dueDate, scheduledTime, zone)
        val dueTimeMillis = taskDateTime.toInstant().toEpochMilli()

        // 4. Schedule optional Advance Reminder if active and in future
        val adv = task.advanceReminder
        // A missing advanceReminder, or a non-positive minute count, skips the advance alarm.
        val minutesBefore = adv?.minutesBefore ?: 0
        if (minutesBefore > 0) {
            // For example, a due time of 10:00 with minutesBefore = 15 gives 15 × 60,000 ms
            // earlier, which is 09:45. The Long literal keeps the multiplication in Long.
            val advanceTimeMillis = dueTimeMillis - (minutesBefore * 60_000L)
            // An advance time already in the past is dropped quietly. The due alarm below is still
            // considered.
            if (advanceTimeMillis > now) {
                scheduleAlarm(
                    context = context,
                    triggerEpochMs = advanceTimeMillis,
                    requestCode = getRequestCode(task.id, 2),
                    taskId = task.id,
                    alarmType = ALARM_TYPE_ADVANCE,
                    advanceMinutes = minutesBefore
                )
            }
        }

        // 5. Schedule precise Due Time Alarm if it is in future
        if (dueTimeMillis > now) {
            // Offset 1 is the due slot. If the due time is in the past by one minute or more, no
            // alarm and no notification are produced.
            scheduleAlarm(
                context = context,
                triggerEpochMs = dueTimeMillis,
                requestCode = getRequestCode(task.id, 1),
                taskId = task.id,
                alarmType = ALARM_TYPE_DUE
            )
        } else if (now - dueTimeMillis < 60_000L) {
            // Due time passed less than a minute ago: notify right away
            NotificationHelper.showTaskReminderNotification(context, task)
        }
    }

    /**
     * Cancels all potential alarms (due, advance, snooze) associated with a given task ID.
     */
    fun cancelRemindersForTask(context: Context, taskId: String) {
        // Cancelling does not need the exact-alarm permission. It only has to match PendingIntents
        // that were created earlier.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Cancel Due Alarm
        val requestCodeDue = getRequestCode(taskId, 1)
        // PendingIntent matching ignores extras, so this intent without extras matches the alarms
        // built in scheduleAlarm. The same intent is reused for all three slots because only the
        // request code tells them apart.
        val intentDue = Intent(context, AlarmReceiver::class.java).apply {
            action = ACTION_ALARM_TRIGGERED
        }
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancelling a task
        // with no alarms does nothing.
        val pendingIntentDue = PendingIntent.getBroadcast(
            context,
            requestCodeDue,
            intentDue,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (pendingIntentDue != null) {
            alarmManager.cancel(pendingIntentDue)
        }

        // Cancel Advance Alarm
        val requestCodeAdv = getRequestCode(taskId, 2)
        val pendingIntentAdv = PendingIntent.getBroadcast(
            context,
            requestCodeAdv,
            intentDue,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (pendingIntentAdv != null) {
            alarmManager.cancel(pendingIntentAdv)
        }

        // Cancel Snooze / Rescheduled Alarm
        val requestCodeSnooze = getRequestCode(taskId, 3)
        val pendingIntentSnooze = PendingIntent.getBroadcast(
            context,
            requestCodeSnooze,
            intentDue,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (pendingIntentSnooze != null) {
            alarmManager.cancel(pendingIntentSnooze)
        }
    }

    /**
     * Schedules a test alarm to trigger delaySeconds later.
     */
    fun scheduleTestAlarm(context: Context, delaySeconds: Int = 5) {
        // The Long literal keeps the seconds-to-milliseconds product from overflowing Int.
        val triggerEpochMs = System.currentTimeMillis() + (delaySeconds * 1000L)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // There is no EXTRA_TASK_ID here, only the is_test_alarm flag. The receiver has to tell
        // the two cases apart by that flag.
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = ACTION_ALARM_TRIGGERED
            // No task id; flagged as a test alarm instead
            putExtra("is_test_alarm", true)
        }

        // A fixed code outside the per-task scheme. With FLAG_UPDATE_CURRENT, calling this again
        // replaces the pending test alarm instead of adding another.
        val requestCode = 999991
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            if (ExactAlarmPermissionHelper.canScheduleExactAlarms(context)) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerEpochMs,
                    pendingIntent
                )
            } else {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerEpochMs,
                    pendingIntent
                )
            }
        } catch (e: Exception) {
            try {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerEpochMs,
                    pendingIntent
                )
            } catch (ex: Exception) {
                Log.e(TAG, "Failed to schedule test alarm", ex)
            }
        }
    }

    /**
     * Schedules precise OS alarms.
     * Checks the exact alarm permission and falls back to setAndAllowWhileIdle
     * if the exact alarm permission is not granted.
     */
    private fun scheduleAlarm(
        context: Context,
        triggerEpochMs: Long,
        requestCode: Int,
        taskId: String,
        alarmType: String,
        advanceMinutes: Int = 0
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The action and receiver must match the cancel intent in cancelRemindersForTask. The
        // extras tell the receiver which task to load and which message to show.
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = ACTION_ALARM_TRIGGERED
            putExtra(EXTRA_TASK_ID, taskId)
            putExtra(EXTRA_ALARM_TYPE, alarmType)
            // The minutes extra is added only for advance alarms. Due and snooze broadcasts leave
            // it out.
            if (advanceMinutes > 0) {
                putExtra(EXTRA_ADVANCE_MINUTES, advanceMinutes)
            }
        }

        Log.d(TAG, "Scheduling alarm: taskId=$taskId, type=$alarmType, triggerAt=${Instant.ofEpochMilli(triggerEpochMs)}")

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so rescheduling a slot updates its alarm type and minutes.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            if (ExactAlarmPermissionHelper.canScheduleExactAlarms(context)) {
                // Exact alarm is permitted
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerEpochMs,
                    pendingIntent
                )
            } else {
                // Exact alarms are denied or unavailable, fallback to setAndAllowWhileIdle
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerEpochMs,
                    pendingIntent
                )
            }
        } catch (e: SecurityException) {
            // Exact alarm was refused; retry with an inexact alarm
            Log.w(TAG, "Exact alarm permission unavailable, falling back to setAndAllowWhileIdle", e)
            try {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerEpochMs,
                    pendingIntent
                )
            } catch (fallbackException: Exception) {
                Log.e(TAG, "Failed to schedule alarm fallback", fallbackException)
            }
        }
    }

    fun scheduleDailyReviewAlarm(context: Context, hour: Int = 20, minute: Int = 0) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val now = LocalDateTime.now()
        // For example, at 21:30 with hour 20 this gives 20:00 today. The check below then moves it
        // to 20:00 tomorrow.
        var targetTime = now.withHour(hour).withMinute(minute).withSecond(0).withNano(0)

        // A target equal to now also moves to the next day, so the alarm always lies strictly in
        // the future.
        if (!targetTime.isAfter(now)) {
            targetTime = targetTime.plusDays(1)
        }

        // The local time is converted with the current system zone at the moment of scheduling. A
        // later change of zone does not move an alarm that is already set.
        val triggerEpochMs = targetTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

        val intent = Intent(context, DailyReviewAlarmReceiver::class.java).apply {
            action = ACTION_DAILY_REVIEW_TRIGGERED
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            DAILY_REVIEW_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            if (ExactAlarmPermissionHelper.canScheduleExactAlarms(context)) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerEpochMs,
                    pendingIntent
                )
            } else {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerEpochMs,
                    pendingIntent
                )
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to schedule exact daily review alarm, using fallback", e)
            // Uses the same PendingIntent, so the inexact alarm takes the place of the failed
            // exact one.
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerEpochMs,
                pendingIntent
            )
        }
    }

    /**
     * Reschedules reminders for all tasks with active reminders and, if enabled,
     * the daily review alarm.
     */
    suspend fun reconcileAllReminders(
        context: Context,
        taskRepository: TaskRepository,
        preferencesRepository: PreferencesRepository
    ) {
        try {
            // Each task goes through the full cancel-then-schedule path, so running this again
            // does not create duplicate alarms.
            val tasks = taskRepository.getTasksWithActiveReminders()
            // An exception from one task ends the loop. Later tasks and the daily review alarm are
            // then skipped, and the error is only logged below.
            for (task in tasks) {
                scheduleRemindersForTask(context, task)
            }

            // Reconcile daily review alarm
            val dailyReviewEnabled = preferencesRepository.getDailyReviewEnabledFlow().first()
            if (dailyReviewEnabled) {
                val hour = preferencesRepository.getDailyReviewHourFlow().first()
                val minute = preferencesRepository.getDailyReviewMinuteFlow().first()
                // When the daily review is disabled, this function neither cancels nor changes the
                // review alarm.
                scheduleDailyReviewAlarm(context, hour, minute)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Error during reminder reconciliation", e)
        }
    }
}
