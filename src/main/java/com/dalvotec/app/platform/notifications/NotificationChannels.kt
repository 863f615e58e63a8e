/*
 * Registers the app's two notification channels in one batch: a high-importance channel for task
 * reminders and a default-importance channel for the daily review. Both use the default
 * notification sound, and their IDs are public constants.
 */
package com.dalvotec.app.platform.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager

object NotificationChannels {
    const val CHANNEL_TASK_REMINDERS = "task_reminders_channel"
    const val CHANNEL_DAILY_REVIEW = "daily_review_channel"

    /**
     * Creates the task reminder and daily review notification channels.
     */
    fun createChannels(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val defaultSound = RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_NOTIFICATION
        )
        // These attributes tell the system to play the channel sound as a notification, on the
        // notification volume stream.
        val audioAttrs = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        // Channel 1: Task Reminders (High Importance alerts)
        val reminderChannel = NotificationChannel(
            CHANNEL_TASK_REMINDERS,
            "Task Reminders",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Notifications for task scheduled reminders and advance alerts"
            enableVibration(true)
            // Durations in milliseconds alternate off and on: start at once, vibrate 500, pause
            // 250, vibrate 500.
            vibrationPattern = longArrayOf(0, 500, 250, 500)
            enableLights(true)
            lightColor = Color.BLUE
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            setSound(defaultSound, audioAttrs)
        }

        // Channel 2: Daily Review & Summary (Default Importance)
        val reviewChannel = NotificationChannel(
            CHANNEL_DAILY_REVIEW,
            "Daily Review",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Daily evening summary of unfinished tasks"
            enableVibration(true)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            setSound(defaultSound, audioAttrs)
        }

        // Creating a channel whose ID already exists keeps the user's changed settings for it, so
        // repeated calls do not reset them.
        notificationManager.createNotificationChannels(listOf(reminderChannel, reviewChannel))
    }
}
