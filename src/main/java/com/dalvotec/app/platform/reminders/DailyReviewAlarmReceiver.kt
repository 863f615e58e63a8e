package com.dalvotec.app.platform.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.dalvotec.app.DalvoTecApp
import com.dalvotec.app.platform.notifications.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Receives the daily review alarm, shows the review notification and sets the next day's alarm.
 */
class DailyReviewAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pendingResult = goAsync()
        val app = context.applicationContext as DalvoTecApp

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val preferences = app.appContainer.preferencesRepository
                // Disabled: no notification, and no alarm for the next day either.
                if (!preferences.getDailyReviewEnabledFlow().first()) return@launch

                val pendingCount = app.appContainer.dailyReviewUseCase.getReviewTasks().size
                NotificationHelper.showDailyReviewNotification(context, pendingCount)

                // The alarm is a one-shot, so each run sets the next one.
                val hour = preferences.getDailyReviewHourFlow().first()
                val minute = preferences.getDailyReviewMinuteFlow().first()
                ReminderScheduler.scheduleDailyReviewAlarm(context, hour, minute)
            } catch (e: Exception) {
                Log.e("DailyReviewAlarmReceiver", "Failed to handle daily review alarm", e)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
