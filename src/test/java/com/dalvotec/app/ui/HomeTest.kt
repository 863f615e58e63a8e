/*
 * Tests how Home splits tasks into sections. The default time zone is set so that local time is
 * about noon: a 06:00 task today has passed and an 18:00 task has not. The real zone is restored
 * after each test. Tasks of every kind are saved, then the test checks which titles are shown and
 * in what order, the day's progress line and the 24-hour time label. A second test checks the
 * empty state and its add action.
 */
package com.dalvotec.app.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.container
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Home's sections: Overdue / Today (timed first) / Upcoming / Recently Completed, and the empty state. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class HomeTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val savedZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // A zone where it is now about noon, so "06:00 today" has passed and "18:00 today" has not.
        val utcHour = LocalTime.now(ZoneOffset.UTC).hour
        // The offset ranges from −11 to +12 h, which is always valid. For example, at 15:xx UTC
        // the offset is −3 h and the local time is 12:xx.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)))
        resetAppData()
    }

    @After
    fun tearDown() = TimeZone.setDefault(savedZone)

    @Test
    fun sectionsSplitTasksByKind() {
        val today = LocalDate.now()
        fun task(title: String, due: LocalDate?, time: LocalTime? = null, status: TaskStatus = TaskStatus.OPEN) =
            saveTask(Task(id = "", title = title, dueDate = due, scheduledTime = time, status = status))
        // Past due and Morning slot, whose 06:00 has passed, together make "Overdue (2)".
        task("Past due", today.minusDays(1))
        task("Morning slot", today, LocalTime.of(6, 0))
        task("Anytime today", today)
        task("Evening slot", today, LocalTime.of(18, 0))
        (1..6).forEach { task("Later $it", today.plusDays(it.toLong())) }
        task("Someday", null)
        task("Finished", today, status = TaskStatus.COMPLETED)
        runBlocking { container().preferencesRepository.setIs24HourFormat(true) }
        launchMain()

        val shown = listOf(
            "Overdue (2)", "Past due", "Morning slot", "Today", "Evening slot", "Anytime today", "Upcoming",
            "Later 1", "Later 2", "Later 3", "Later 4", "Later 5", "Later 6", "Someday",
            "Recently Completed", "Finished",
        )
        // Upcoming keeps the five earliest; an undated task is in no section.
        compose.assertShownInOrder(
            shown, "Overdue (2)", "Past due", "Morning slot", "Today", "Evening slot", "Anytime today",
            "Upcoming", "Later 1", "Later 2", "Later 3", "Later 4", "Later 5", "Recently Completed", "Finished",
        )
        // Four tasks are dated today: Morning slot, Anytime today, Evening slot and Finished. One
        // of them is done, which gives "1 of 4". Morning slot still counts here even though it is
        // listed under Overdue.
        compose.onNodeWithText("1 of 4 done today").assertExists()
        // Times follow the 24-hour setting.
        compose.onNodeWithText(today.format(DateTimeFormatter.ofPattern("MMM d")) + " · 18:00").assertExists()
    }

    @Test
    fun emptyStateWhenNothingIsPending() {
        saveTask(Task(id = "", title = "Finished", dueDate = LocalDate.now(), status = TaskStatus.COMPLETED))
        launchMain()

        // With only a completed task, Overdue shows (0), and Upcoming shows the empty message
        // above Recently Completed.
        compose.assertShownInOrder(
            listOf("Overdue (0)", "Today", "Upcoming", "Nothing pending", "Recently Completed", "Finished"),
            "Nothing pending", "Recently Completed", "Finished",
        )
        compose.onNodeWithText("Add a task").performClick()
        compose.onNodeWithText("New Task").assertExists()
    }
}
