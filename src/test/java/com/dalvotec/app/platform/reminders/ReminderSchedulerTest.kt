/*
 * Checks which alarms scheduleRemindersForTask leaves behind for one task. A due task with a
 * 15-minute advance reminder gets a due alarm and an advance alarm. A snooze time replaces both
 * with a single rescheduled alarm. Completing the task, turning its reminder off, or calling
 * cancelRemindersForTask leaves no alarms.
 */
package com.dalvotec.app.platform.reminders

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.alarms
import com.dalvotec.app.app
import com.dalvotec.app.domain.model.AdvanceReminder
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.resetAppData
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ReminderSchedulerTest {
    private val tomorrow = LocalDate.now().plusDays(1)
    private val task = Task(id = "t1", title = "Call Anna", dueDate = tomorrow, scheduledTime = LocalTime.of(9, 0),
        reminderEnabled = true, advanceReminder = AdvanceReminder.MINUTES_15)
    private val dueMs = ZonedDateTime.of(tomorrow, LocalTime.of(9, 0), ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** The app's start-up reconcile sets the daily review alarm; reset waits for it and clears it. */
    @Before
    fun setUp() = resetAppData()

    /** Scheduled alarms as trigger time to alarm type. */
    private fun alarmTypes(): Map<Long, String?> =
        alarms().scheduledAlarms.associate {
            // The map is keyed by trigger time, so two alarms at the same time would merge into
            // one entry.
            it.triggerAtMs to shadowOf(it.operation).savedIntent.getStringExtra(ReminderScheduler.EXTRA_ALARM_TYPE)
        }

    private fun schedule(t: Task) = ReminderScheduler.scheduleRemindersForTask(app(), t)

    @Test
    fun schedulesDueAdvanceAndSnoozeAlarmsAndCancelsThem() {
        schedule(task)
        val dueAlarms = mapOf(
            dueMs to ReminderScheduler.ALARM_TYPE_DUE,
            dueMs - 15 * 60_000L to ReminderScheduler.ALARM_TYPE_ADVANCE,
        )
        assertEquals(dueAlarms, alarmTypes())

        // One hour ahead of now (3,600,000 ms). The snooze alarm must fire exactly then and
        // replace both the due alarm and the advance alarm.
        val snoozeMs = System.currentTimeMillis() + 3_600_000L
        schedule(task.copy(snoozeUntilEpochMs = snoozeMs))
        assertEquals(mapOf(snoozeMs to ReminderScheduler.ALARM_TYPE_RESCHEDULED), alarmTypes())

        schedule(task)
        // The task is scheduled again first, so that there are alarms for the completed or
        // disabled copy to remove.
        schedule(task.copy(status = TaskStatus.COMPLETED))
        assertEquals(emptyMap<Long, String?>(), alarmTypes())
        schedule(task)
        schedule(task.copy(reminderEnabled = false))
        assertEquals(emptyMap<Long, String?>(), alarmTypes())

        schedule(task)
        assertEquals(dueAlarms, alarmTypes())
        ReminderScheduler.cancelRemindersForTask(app(), "t1")
        assertEquals(emptyMap<Long, String?>(), alarmTypes())
    }
}
