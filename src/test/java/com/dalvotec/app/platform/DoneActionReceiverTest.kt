/*
 * Sends the reminder notification's Done action through its PendingIntent, the way the
 * notification shade would. It then checks three results: the task is stored as completed, every
 * alarm for it is cancelled, and the notification is removed. The task has both a due alarm and a
 * 15-minute advance alarm, so the test shows that cancelling clears both.
 */
package com.dalvotec.app.platform

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.app
import com.dalvotec.app.waitUntil
import com.dalvotec.app.notifications
import com.dalvotec.app.alarms
import com.dalvotec.app.domain.model.AdvanceReminder
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.platform.notifications.NotificationHelper
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import com.dalvotec.app.storedTasks
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The reminder notification's "Done" action, sent as the notification shade would. */
@RunWith(AndroidJUnit4::class)
class DoneActionReceiverTest {
    @Before fun setUp() = resetAppData()

    @Test
    fun doneActionCompletesTaskCancelsAlarmsAndDismissesNotification() {
        val task = saveTask(
            Task(
                id = "t1", title = "Pay rent", reminderEnabled = true,
                dueDate = LocalDate.now().plusDays(1), scheduledTime = LocalTime.of(9, 0),
                advanceReminder = AdvanceReminder.MINUTES_15,
            )
        )
        ReminderScheduler.scheduleRemindersForTask(app(), task)
        NotificationHelper.showTaskReminderNotification(app(), task)
        // Two alarms are expected: one at the due time and one 15 minutes before it.
        assertEquals(2, alarms().scheduledAlarms.size)

        notifications().single().actions.first { it.title == "Done" }.actionIntent.send()

        // The receiver dismisses the notification last.
        waitUntil { notifications().isEmpty() }
        // The wait ends only once the notification is gone, which is the last step. So the
        // completion and cancellation checks need no further wait.
        assertTrue(storedTasks().single().isCompleted)
        assertEquals(0, alarms().scheduledAlarms.size)
    }
}
