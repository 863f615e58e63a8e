/*
 * Checks that reminder alarms end up as notifications: a task is saved and its reminders are
 * scheduled, then the pending alarm is fired by hand. The test waits for the posted notification
 * and checks its title, channel and action labels. It then repeats the same fire-and-wait path for
 * the test alarm. No advance reminder is set, so exactly one alarm is expected.
 */
package com.dalvotec.app.platform

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.app
import com.dalvotec.app.waitUntil
import com.dalvotec.app.title
import com.dalvotec.app.notifications
import com.dalvotec.app.alarms
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.platform.notifications.NotificationChannels
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The alarms ReminderScheduler sets, fired as AlarmManager would, reach AlarmReceiver. */
@RunWith(AndroidJUnit4::class)
class AlarmReceiverTest {
    @Before fun setUp() = resetAppData()

    @Test
    fun dueAlarmPostsReminderAndTestAlarmPostsTestNotification() {
        val task = saveTask(
            Task(
                id = "t1", title = "Pay rent", reminderEnabled = true,
                dueDate = LocalDate.now().plusDays(1), scheduledTime = LocalTime.of(9, 0),
            )
        )
        // With no advance reminder, only the due-time alarm exists, so single() also checks that
        // nothing else was scheduled.
        ReminderScheduler.scheduleRemindersForTask(app(), task)
        alarms().fireAlarm(alarms().scheduledAlarms.single())

        waitUntil { notifications().isNotEmpty() }
        val reminder = notifications().single()
        assertEquals("Pay rent", reminder.title())
        assertEquals(NotificationChannels.CHANNEL_TASK_REMINDERS, reminder.channelId)
        assertEquals(listOf("Done", "Reschedule"), reminder.actions.map { it.title.toString() })

        // single() here needs the fired due alarm to be gone from the list by now, so that only
        // the new test alarm is left.
        ReminderScheduler.scheduleTestAlarm(app())
        alarms().fireAlarm(alarms().scheduledAlarms.single())
        waitUntil { notifications().any { it.title() == "Test notification" } }
    }
}
