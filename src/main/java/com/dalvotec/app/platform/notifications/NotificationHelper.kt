/*
 * Builds and posts the app's task reminder, daily review and test notifications through the system
 * NotificationManager. Each kind uses either a constant notification id or one derived from the
 * task id, so posting again with the same id replaces the earlier notification. Content taps open
 * MainActivity, and only the daily review adds a destination extra. The reminder's Done and
 * Reschedule actions send the task id and notification id to their handlers. Every PendingIntent
 * is immutable and uses FLAG_UPDATE_CURRENT, so reposting with the same request code refreshes its
 * extras.
 */
package com.dalvotec.app.platform.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dalvotec.app.MainActivity
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.ui.reschedule.RescheduleReminderActivity

object NotificationHelper {
    // The extras DoneActionReceiver and RescheduleReminderActivity read.
    private const val EXTRA_TASK_ID = "extra_task_id"
    private const val EXTRA_NOTIFICATION_ID = "extra_notification_id"

    /**
     * Also used as the request code of the review's content PendingIntent.
     */
    private const val DAILY_REVIEW_NOTIFICATION_ID = 888888
    /**
     * Also used as the request code of the test notification's content PendingIntent.
     */
    private const val TEST_NOTIFICATION_ID = 999991

    /**
     * Stable id per task, so a new reminder for the same task replaces the old notification.
     */
    fun getNotificationIdForTask(taskId: String): Int = taskId.hashCode()

    /**
     * Cancelling an id that has nothing posted does nothing.
     */
    fun dismissNotification(context: Context, notificationId: Int) {
        notificationManager(context).cancel(notificationId)
    }

    /**
     * Shows the reminder for a task, with "Done" and "Reschedule" actions.
     * advanceMinutes > 0 marks an advance reminder ("due in N minutes").
     */
    fun showTaskReminderNotification(context: Context, task: Task, advanceMinutes: Int = 0) {
        // Also put in the action extras, because auto-cancel covers only content taps. The action
        // handlers need this id to remove the notification themselves.
        val notificationId = getNotificationIdForTask(task.id)
        // Separate request codes per task and action, so the three PendingIntents never replace
        // each other or another task's.
        val baseRequestCode = Math.abs(task.id.hashCode()) * 10

        // Only advanceMinutes decides the text. Example: 15 gives "Due in 15 minutes", 1 gives the
        // singular form, and 0 or less gives "Due now".
        val text = when {
            advanceMinutes == 1 -> "Due in 1 minute"
            advanceMinutes > 1 -> "Due in $advanceMinutes minutes"
            else -> "Due now"
        }

        // Opens MainActivity with no destination extra, so the app shows its current stack or
        // Home.
        val contentIntent = PendingIntent.getActivity(
            context,
            baseRequestCode + 1,
            mainActivityIntent(context),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val doneIntent = Intent(context, DoneActionReceiver::class.java).apply {
            putExtra(EXTRA_TASK_ID, task.id)
            putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }
        // Offsets +1, +2 and +3 keep each action's request code apart for one task. Example: a
        // hash of 7 gives codes 71, 72 and 73.
        val donePendingIntent = PendingIntent.getBroadcast(
            context,
            baseRequestCode + 2,
            doneIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val rescheduleIntent = Intent(context, RescheduleReminderActivity::class.java).apply {
            putExtra(EXTRA_TASK_ID, task.id)
            putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }
        val reschedulePendingIntent = PendingIntent.getActivity(
            context,
            baseRequestCode + 3,
            rescheduleIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // On API 26+ the channel's importance decides how intrusive the notification is; the
        // priority applies to older versions.
        val notification = NotificationCompat.Builder(context, NotificationChannels.CHANNEL_TASK_REMINDERS)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(task.title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .addAction(0, "Done", donePendingIntent)
            .addAction(0, "Reschedule", reschedulePendingIntent)
            .build()

        // Same id as any earlier reminder for this task, so the old notification is replaced.
        notificationManager(context).notify(notificationId, notification)
    }

    /**
     * Tapping opens the daily review screen.
     */
    fun showDailyReviewNotification(context: Context, pendingCount: Int) {
        // The extra makes MainActivity push the daily review route.
        val intent = mainActivityIntent(context).apply {
            putExtra(MainActivity.EXTRA_DESTINATION, MainActivity.DESTINATION_DAILY_REVIEW)
        }
        val contentIntent = PendingIntent.getActivity(
            context,
            DAILY_REVIEW_NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // A count of 0 still posts a notification, with the "none left" text.
        val text = when (pendingCount) {
            0 -> "No tasks left to review today"
            1 -> "You have 1 task to review"
            else -> "You have $pendingCount tasks to review"
        }

        val notification = NotificationCompat.Builder(context, NotificationChannels.CHANNEL_DAILY_REVIEW)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle("Daily Review")
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()

        notificationManager(context).notify(DAILY_REVIEW_NOTIFICATION_ID, notification)
    }

    /**
     * Posts on the reminder channel, so the test shows how that channel's settings behave.
     */
    fun showTestNotification(context: Context) {
        val contentIntent = PendingIntent.getActivity(
            context,
            TEST_NOTIFICATION_ID,
            mainActivityIntent(context),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, NotificationChannels.CHANNEL_TASK_REMINDERS)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle("Test notification")
            .setContentText("Reminders are working.")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()

        notificationManager(context).notify(TEST_NOTIFICATION_ID, notification)
    }

    /**
     * CLEAR_TOP removes any activities above an existing MainActivity in its task before the
     * intent is delivered.
     */
    private fun mainActivityIntent(context: Context): Intent =
        Intent(context, MainActivity::class.java).apply {
            // MainActivity is singleTop: an open instance gets the intent in onNewIntent.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

    /**
     * The framework manager drops the notification silently when the permission is missing,
     * instead of throwing.
     */
    private fun notificationManager(context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
