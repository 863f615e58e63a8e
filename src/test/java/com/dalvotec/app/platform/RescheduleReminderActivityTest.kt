/*
 * Follows the notification's Reschedule action into RescheduleReminderActivity. The action's
 * intent is first checked to target that activity, then launched. A zero delay must be refused
 * with a toast and must leave the stored task, its alarm and its notification as they were. A
 * delay of 1 h 30 min must store a snooze time about 90 minutes after the confirm tap. It must
 * also replace the due alarm with a single alarm at that time and dismiss the notification.
 */
package com.dalvotec.app.platform

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.app
import com.dalvotec.app.waitUntil
import com.dalvotec.app.notifications
import com.dalvotec.app.alarms
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.platform.notifications.NotificationHelper
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import com.dalvotec.app.storedTasks
import com.dalvotec.app.ui.reschedule.RescheduleReminderActivity
import java.time.LocalDate
import java.time.LocalTime
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The reminder notification's "Reschedule" action opens RescheduleReminderActivity. */
@RunWith(AndroidJUnit4::class)
class RescheduleReminderActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = resetAppData()

    @Test
    fun rescheduleStoresSnoozeSetsAlarmAndDismissesNotification() {
        val task = saveTask(
            Task(
                id = "t1", title = "Pay rent", reminderEnabled = true,
                dueDate = LocalDate.now().plusDays(1), scheduledTime = LocalTime.of(9, 0),
            )
        )
        ReminderScheduler.scheduleRemindersForTask(app(), task)
        NotificationHelper.showTaskReminderNotification(app(), task)
        // The due alarm's trigger time is kept, so the refused attempt can be shown to leave that
        // alarm in place.
        val dueAlarm = alarms().scheduledAlarms.single().triggerAtTime
        val action = notifications().single().actions.first { it.title == "Reschedule" }
        val intent = shadowOf(action.actionIntent).savedIntent
        assertEquals(RescheduleReminderActivity::class.java.name, intent.component?.className)

        ActivityScenario.launch<RescheduleReminderActivity>(intent).use {
            compose.onNodeWithText("Pay rent").assertExists()
            // 0 h 0 min: refused with the use case's message, nothing changes.
            compose.onNodeWithText("Minutes").performTextReplacement("0")
            compose.onNodeWithText("Reschedule").performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Delay duration must be greater than 0 minutes", ShadowToast.getTextOfLatestToast())
            // After the refusal there is still no snooze time, the alarm still fires at the
            // original due time, and the notification is still shown.
            assertNull(storedTasks().single().snoozeUntilEpochMs)
            assertEquals(dueAlarm, alarms().scheduledAlarms.single().triggerAtTime)
            assertEquals(1, notifications().size)

            compose.onNodeWithText("Hours").performTextReplacement("1")
            compose.onNodeWithText("Minutes").performTextReplacement("30")
            // The time is read just before the tap. The snooze is computed when the tap is
            // handled, so it can only be slightly later.
            val confirmedAt = System.currentTimeMillis()
            compose.onNodeWithText("Reschedule").performClick()
            waitUntil { notifications().isEmpty() }
            val snooze = storedTasks().single().snoozeUntilEpochMs!!
            // 1 h 30 min is 90 × 60,000 = 5,400,000 ms after the tap. The one-minute tolerance
            // allows for the time between reading the clock and the activity computing the snooze.
            assertTrue(abs(snooze - (confirmedAt + 90 * 60_000L)) < 60_000L)
            assertEquals(snooze, alarms().scheduledAlarms.single().triggerAtTime)
        }
    }
}
