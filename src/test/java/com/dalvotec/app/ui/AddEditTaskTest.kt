/*
 * Drives the task form inside MainActivity. The first test tries to save with an empty title and
 * expects an error and nothing stored. It then fills every field and saves, and checks the stored
 * task, its daily recurrence series and its two alarms. The second test opens a saved task from
 * its card and changes only the title. It checks that fields the form does not show are kept, and
 * that the existing series is updated rather than duplicated.
 */
package com.dalvotec.app.ui

import com.dalvotec.app.alarms
import android.app.TimePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.container
import com.dalvotec.app.data.local.database.toEntity
import com.dalvotec.app.domain.model.AdvanceReminder
import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.domain.model.RecurrenceFrequency
import com.dalvotec.app.domain.model.RecurrenceSeries
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import com.dalvotec.app.storedTasks
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The task form: add with every field, the empty-title error, edit. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class AddEditTaskTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before
    fun setUp() = resetAppData()

    /**
     * Finds a text field by its label: the node must accept text input and carry that text.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun addTaskWithEveryField() {
        launchMain()
        compose.onNodeWithContentDescription("Add task").performClick()
        // The category chips appear only after they load, so the test waits for "Work" before
        // using the form.
        compose.waitFor { compose.onAllNodes(hasText("Work")).fetchSemanticsNodes().isNotEmpty() }

        // The first save has an empty title. It must show the error and store nothing.
        compose.onNodeWithText("Save Task").performScrollTo().performClick()
        compose.onNodeWithText("Title cannot be empty").assertExists()
        assertTrue(storedTasks().isEmpty())

        val due = LocalDate.now().plusDays(1)
        field("Title").performTextInput("Dentist")
        field("Notes").performTextInput("Bring the card")
        compose.chip("Work").performClick()
        compose.onNodeWithText("No date set").performClick()
        pickDate(due)
        compose.onNodeWithText("No time set").performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            updateTime(9, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        compose.chip("High").performClick()
        compose.chip("15 minutes before").performClick()
        compose.chip("Daily").performClick()
        compose.onNodeWithText("Save Task").performScrollTo().performClick()

        // The wait needs both results: the stored task, plus two alarms, one for the due time and
        // one for the advance alert.
        compose.waitFor { storedTasks().isNotEmpty() && alarms().scheduledAlarms.size == 2 }
        val task = storedTasks().single()
        assertEquals(
            listOf("Dentist", "Bring the card", "cat_work", due, LocalTime.of(9, 30), Priority.HIGH, true, AdvanceReminder.MINUTES_15),
            with(task) { listOf(title, notes, categoryId, dueDate, scheduledTime, priority, reminderEnabled, advanceReminder) },
        )
        val series = runBlocking { container().database.recurrenceSeriesDao().getSeriesById(task.recurrenceSeriesId!!) }!!
        // The series is stored with its frequency as a name and its start as an epoch day, taken
        // from the chosen due date.
        assertEquals("DAILY" to due.toEpochDay(), series.frequency to series.startDateEpochDay)
        // The advance alert and the due-time alarm.
        val dueMs = ZonedDateTime.of(due, LocalTime.of(9, 30), ZoneId.systemDefault()).toInstant().toEpochMilli()
        // 15 × 60,000 = 900,000 ms, so after sorting the advance alert comes first and the due
        // time second.
        assertEquals(listOf(dueMs - 15 * 60_000, dueMs), alarms().scheduledAlarms.map { it.triggerAtMs }.sorted())
        // The form closes; the task is listed on Home.
        compose.assertShownInOrder(listOf("Dentist"), "Dentist")
    }

    @Test
    fun editTaskFromItsCard() {
        val due = LocalDate.now().plusDays(2)
        val seriesDao = container().database.recurrenceSeriesDao()
        // The series is inserted before the task, so the task's recurrenceSeriesId refers to an
        // existing row. Its template title matches the old task title.
        runBlocking { seriesDao.insertSeries(RecurrenceSeries("weekly", RecurrenceFrequency.WEEKLY, startDate = due, templateTitle = "Old title").toEntity()) }
        // The id is left empty. saveTask returns the stored task, and the later check compares
        // against its id.
        val saved = saveTask(
            Task(id = "", title = "Old title", notes = "Keep me", categoryId = "cat_calls", dueDate = due, priority = Priority.HIGH,
                status = TaskStatus.COMPLETED, completedAtEpochMs = 5_000, recurrenceSeriesId = "weekly", createdAtEpochMs = 1_000)
        )
        launchMain()
        compose.onNodeWithText("Old title").performClick()

        // The form is filled in once the task has loaded.
        compose.assertShownInOrder(listOf("Edit Task"), "Edit Task")
        field("Notes").assert(hasText("Keep me"))
        field("Title").assert(hasText("Old title")).performTextClearance()
        field("Title").performTextInput("New title")
        compose.onNodeWithText("Save Task").performScrollTo().performClick()

        compose.waitFor { storedTasks().single().title == "New title" }
        val task = storedTasks().single()
        // Editing keeps what the form does not show: creation time (the Tasks sort) and completion.
        assertEquals(
            listOf(saved.id, "New title", "Keep me", "cat_calls", due, Priority.HIGH, 1_000L, TaskStatus.COMPLETED, 5_000L),
            with(task) { listOf(id, title, notes, categoryId, dueDate, priority, createdAtEpochMs, status, completedAtEpochMs) },
        )
        // The task keeps its series, which takes the new title: no second series repeats it.
        val series = runBlocking { seriesDao.getAllSeriesSnapshot() }.single()
        // The task still points at "weekly", and the only series left has taken the new title.
        assertEquals(listOf("weekly", "weekly", "New title"), listOf(task.recurrenceSeriesId, series.id, series.templateTitle))
        compose.assertShownInOrder(listOf("New title"), "New title")
    }
}
