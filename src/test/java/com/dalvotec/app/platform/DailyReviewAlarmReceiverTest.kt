/*
 * Fires the daily review alarm and checks what follows. The receiver must post a notification
 * counting the tasks to review, and that notification must open MainActivity on the daily review
 * destination. The receiver must also set the next alarm from the review hour saved in
 * preferences, not from the hour used when the alarm was first scheduled.
 */
package com.dalvotec.app.platform

import android.app.Notification
import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.MainActivity
import com.dalvotec.app.app
import com.dalvotec.app.waitUntil
import com.dalvotec.app.notifications
import com.dalvotec.app.alarms
import com.dalvotec.app.container
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.platform.notifications.NotificationChannels
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The daily review alarm, fired as AlarmManager would, reaches DailyReviewAlarmReceiver. */
@RunWith(AndroidJUnit4::class)
class DailyReviewAlarmReceiverTest {
    @Before fun setUp() = resetAppData()

    @Test
    fun dailyReviewAlarmPostsNotificationAndSetsNextAlarm() {
        saveTask(Task(id = "t1", title = "Overdue", dueDate = LocalDate.now().minusDays(1)))
        ReminderScheduler.scheduleDailyReviewAlarm(app(), 20, 0)
        // The user has moved the review time since the alarm was set: the next alarm follows it.
        runBlocking { container().preferencesRepository.setDailyReviewHour(7) }
        alarms().fireAlarm(alarms().scheduledAlarms.single())

        // The wait covers both results, since neither may exist yet when fireAlarm returns.
        waitUntil { notifications().isNotEmpty() && alarms().scheduledAlarms.isNotEmpty() }
        val notification = notifications().single()
        assertEquals(NotificationChannels.CHANNEL_DAILY_REVIEW, notification.channelId)
        // The one overdue task saved at the start gives the singular count, "1 task".
        assertEquals("You have 1 task to review", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val opens: Intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component?.className)
        assertEquals(MainActivity.DESTINATION_DAILY_REVIEW, opens.getStringExtra(MainActivity.EXTRA_DESTINATION))

        val next = alarms().scheduledAlarms.single().triggerAtTime
        val at = Instant.ofEpochMilli(next).atZone(ZoneId.systemDefault())
        // The next alarm must lie in the future and no later than tomorrow. A 07:00 alarm falls
        // today only if now is before 07:00. For example, firing at 20:05 gives 07:00 tomorrow.
        assertTrue(next > System.currentTimeMillis() && at.toLocalDate() <= LocalDate.now().plusDays(1))
        assertEquals(LocalTime.of(7, 0), at.toLocalTime())
    }
}
