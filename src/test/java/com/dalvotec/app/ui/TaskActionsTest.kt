/*
 * Drives MainActivity under Robolectric to complete, reopen and delete a task through its card
 * controls. After each click it checks both the stored task status and how many alarms are
 * scheduled. Storage writes finish off the main thread, so each click is followed by waitFor on
 * the stored state before the exact assertion. The second test checks that completing a task
 * linked to a daily series stores a new open task for the next day.
 */
package com.dalvotec.app.ui

import com.dalvotec.app.alarms
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.app
import com.dalvotec.app.container
import com.dalvotec.app.data.local.database.toEntity
import com.dalvotec.app.domain.model.RecurrenceFrequency
import com.dalvotec.app.domain.model.RecurrenceSeries
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.platform.reminders.ReminderScheduler
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import com.dalvotec.app.storedTasks
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Complete, reopen and delete from the task cards, with the task's alarms following. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class TaskActionsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before
    fun setUp() = resetAppData()

    @Test
    fun completeOnHomeThenReopenAndDeleteOnTasks() {
        val task = saveTask(
            Task(id = "", title = "Pay rent", dueDate = LocalDate.now().plusDays(1), scheduledTime = LocalTime.of(9, 0), reminderEnabled = true)
        )
        // Scheduled by hand before launch so one alarm exists at the start; completing must cancel
        // it and reopening must bring it back.
        ReminderScheduler.scheduleRemindersForTask(app(), task)
        launchMain()

        compose.checkboxOf("Pay rent").performClick()
        // Polls until both the write and the cancel land; if the wait timed out, the assertion
        // below reports status and count together.
        compose.waitFor { storedTasks().single().isCompleted && alarms().scheduledAlarms.isEmpty() }
        assertEquals(TaskStatus.COMPLETED to 0, storedTasks().single().status to alarms().scheduledAlarms.size)
        // The completed card now sits under the Recently Completed heading, which comes after
        // Upcoming.
        compose.assertShownInOrder(listOf("Upcoming", "Recently Completed", "Pay rent"), "Recently Completed", "Pay rent")

        compose.tab("Tasks")
        // The same checkbox, now on the Tasks tab, reopens the task.
        compose.checkboxOf("Pay rent").performClick()
        compose.waitFor { storedTasks().single().isOpen && alarms().scheduledAlarms.size == 1 }
        assertEquals(TaskStatus.OPEN to 1, storedTasks().single().status to alarms().scheduledAlarms.size)

        compose.deleteButtonOf("Pay rent").performClick()
        compose.waitFor { storedTasks().isEmpty() && alarms().scheduledAlarms.isEmpty() }
        assertEquals(0 to 0, storedTasks().size to alarms().scheduledAlarms.size)
        compose.assertShownInOrder(listOf("No tasks found"), "No tasks found")
    }

    @Test
    fun completingARepeatingTaskCreatesItsNextOccurrence() {
        val today = LocalDate.now()
        val series = RecurrenceSeries(id = "s1", frequency = RecurrenceFrequency.DAILY, startDate = today, templateTitle = "Water plants")
        // The series row must exist before completion so the app can look up the daily frequency
        // of "s1".
        runBlocking { container().database.recurrenceSeriesDao().insertSeries(series.toEntity()) }
        saveTask(Task(id = "", title = "Water plants", dueDate = today, recurrenceSeriesId = "s1"))
        launchMain()

        compose.checkboxOf("Water plants").performClick()
        compose.waitFor { storedTasks().size == 2 }
        // Sorted by due date so storage order doesn't matter: today's copy is completed and
        // tomorrow's is open.
        assertEquals(
            listOf(today to TaskStatus.COMPLETED, today.plusDays(1) to TaskStatus.OPEN),
            storedTasks().sortedBy { it.dueDate }.map { it.dueDate to it.status },
        )
        assertEquals(listOf("s1", "s1"), storedTasks().map { it.recurrenceSeriesId })
    }
}
