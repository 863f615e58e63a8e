/*
 * Checks two behaviours of the task repository and its use cases. The first test completes a task
 * in a repeating series and checks that exactly one next occurrence is created, built from the
 * series template rather than from the edited task. Completing again, or reopening and completing
 * again, must not add a second occurrence. The second test checks that the open-task,
 * active-reminder and daily-review queries all leave completed tasks out.
 */
package com.dalvotec.app.data.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.container
import com.dalvotec.app.data.local.entity.RecurrenceSeriesEntity
import com.dalvotec.app.domain.model.AdvanceReminder
import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import com.dalvotec.app.storedTasks
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TaskRepositoryTest {
    private val repo get() = container().taskRepository

    @Before fun setUp() = resetAppData()

    @Test
    fun completingRepeatingTaskCreatesOneNextOccurrenceFromTemplate() = runBlocking {
        // The series repeats every 3 days from 10 March 2025, and its template differs from t1 in
        // title and category, so the copied fields can be told apart.
        container().database.recurrenceSeriesDao().insertSeries(
            RecurrenceSeriesEntity(
                id = "s1", frequency = "DAILY", interval = 3,
                startDateEpochDay = LocalDate.of(2025, 3, 10).toEpochDay(),
                templateTitle = "Water plants", templateCategoryId = "cat_personal",
                templateScheduledMinuteOfDay = 9 * 60, templatePriority = Priority.HIGH.value,
                templateReminderEnabled = true, templateAdvanceReminderMinutes = 15,
            )
        )
        // This occurrence was edited; the next one comes from the series template.
        saveTask(Task(id = "t1", title = "Water plants (edited)", categoryId = "cat_work",
            dueDate = LocalDate.of(2025, 3, 10), recurrenceSeriesId = "s1"))

        // Completing t1 is what creates the next occurrence.
        val completed = container().completeTaskUseCase("t1").getOrThrow()
        assertEquals(TaskStatus.COMPLETED, completed.status)
        // t1 is the only stored task before completion, so the other row must be the new
        // occurrence.
        val next = storedTasks().single { it.id != "t1" }
        // The next date is the due date plus the interval: 10 March plus 3 days is 13 March.
        assertEquals(LocalDate.of(2025, 3, 13), next.dueDate)
        // Title and category come from the template, not from the edited t1 (cat_work).
        assertEquals("Water plants", next.title)
        assertEquals("cat_personal", next.categoryId)
        // The template stores 9 × 60 = 540 minutes past midnight, which is 09:00.
        assertEquals(LocalTime.of(9, 0), next.scheduledTime)
        assertEquals(Priority.HIGH, next.priority)
        // The template's 15 advance minutes map to MINUTES_15.
        assertEquals(AdvanceReminder.MINUTES_15, next.advanceReminder)
        assertEquals(true, next.reminderEnabled)
        assertEquals(TaskStatus.OPEN, next.status)
        assertEquals("s1", next.recurrenceSeriesId)

        // Completing again, or reopening and completing again, adds no second occurrence.
        container().completeTaskUseCase("t1").getOrThrow()
        // Reopening clears the completion time as well as the status.
        val reopened = container().reopenTaskUseCase("t1").getOrThrow()
        assertEquals(TaskStatus.OPEN, reopened.status)
        assertNull(repo.getTaskById("t1")!!.completedAtEpochMs)
        container().completeTaskUseCase("t1").getOrThrow()
        // t1 and one occurrence: neither the repeated completion nor the reopen-then-complete
        // added another.
        assertEquals(2, storedTasks().size)
    }

    @Test
    fun openTaskQueriesSkipCompletedTasks() = runBlocking {
        val today = LocalDate.now()
        // Shared base for the two tasks due today; each copy sets its own id and title.
        val due = Task(id = "", title = "x", dueDate = today, scheduledTime = LocalTime.of(10, 0), reminderEnabled = true)
        saveTask(due.copy(id = "open", title = "Open"))
        saveTask(due.copy(id = "done", title = "Done"))
        saveTask(Task(id = "later", title = "Later", dueDate = today.plusDays(1)))
        container().completeTaskUseCase("done").getOrThrow()

        // Completed tasks are left out, whatever their due date.
        assertEquals(setOf("open", "later"), repo.getOpenTasksSnapshot().map { it.id }.toSet())
        // Only tasks with a time and reminders on are listed; "later" has neither, and "done" is
        // completed.
        assertEquals(listOf("open"), repo.getTasksWithActiveReminders().map { it.id })
        // For today the review lists only the open task, since "later" is due tomorrow and "done"
        // is completed.
        assertEquals(listOf("open"), container().dailyReviewUseCase.getReviewTasks(today).map { it.id })
    }
}
