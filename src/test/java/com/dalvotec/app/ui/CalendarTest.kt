/*
 * Tests the Calendar tab. Tasks are saved on today, on another day in the week strip, and 40 days
 * ahead. The test chooses days by tapping a strip cell and by the month date picker, and checks
 * which titles are listed and in what order. It also toggles, deletes and opens a task from the
 * day list, and checks the stored tasks after each step.
 */
package com.dalvotec.app.ui

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import com.dalvotec.app.storedTasks
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Calendar: day cells and the date picker choose the day; its list toggles, deletes and edits. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class CalendarTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val today = LocalDate.now()

    @Before
    fun setUp() = resetAppData()

    private fun task(title: String, due: LocalDate, time: LocalTime? = null, status: TaskStatus = TaskStatus.OPEN) =
        saveTask(Task(id = "", title = title, dueDate = due, scheduledTime = time, status = status))

    @Test
    fun chooseADayByCellAndByPicker() {
        // Another day in the first cells of the strip, which starts on this week's Monday.
        val other = if (today.dayOfWeek == DayOfWeek.MONDAY) today.plusDays(1) else today.with(DayOfWeek.MONDAY)
        // Forty days ahead lies outside the week strip, so this day can only be reached with the
        // date picker.
        val far = today.plusDays(40)
        task("Open untimed", today)
        task("Done at eight", today, LocalTime.of(8, 0), TaskStatus.COMPLETED)
        task("Open at ten", today, LocalTime.of(10, 0))
        task("Other day task", other)
        task("Far task", far)
        val all = listOf("Open untimed", "Done at eight", "Open at ten", "Other day task", "Far task")
        launchMain()
        compose.tab("Calendar")

        // Open tasks first, by time, untimed last.
        compose.assertShownInOrder(all, "Open at ten", "Open untimed", "Done at eight")
        // The day number must be on a clickable node, so the strip cell is tapped rather than some
        // other text showing the same number.
        compose.onNode(hasText(other.dayOfMonth.toString()) and hasClickAction()).performClick()
        compose.assertShownInOrder(all, "Other day task")
        compose.onNodeWithText(other.format(DateTimeFormatter.ofPattern("EEEE, MMMM d"))).assertExists()

        // After picking a date, the list shows only that day's task and the header shows its month
        // and year.
        compose.onNodeWithContentDescription("Pick Month").performClick()
        pickDate(far)
        compose.assertShownInOrder(all, "Far task")
        compose.onNodeWithText(far.format(DateTimeFormatter.ofPattern("MMMM yyyy"))).assertExists()
    }

    @Test
    fun toggleDeleteAndEditFromTheDayList() {
        task("Call mom", today)
        task("Old errand", today)
        val all = listOf("Call mom", "Old errand")
        launchMain()
        compose.tab("Calendar")
        // Both tasks must be listed before any row is used.
        compose.waitFor { compose.shownInOrder(all).size == 2 }

        compose.checkboxOf("Call mom").performClick()
        compose.waitFor { storedTasks().any { it.isCompleted } }
        assertEquals("Call mom", storedTasks().single { it.isCompleted }.title)
        // Once completed, "Call mom" moves after the open "Old errand".
        compose.assertShownInOrder(all, "Old errand", "Call mom")

        // After the delete, only "Call mom" is stored and listed.
        compose.deleteButtonOf("Old errand").performClick()
        compose.waitFor { storedTasks().size == 1 }
        assertEquals(listOf("Call mom"), storedTasks().map { it.title })
        compose.assertShownInOrder(all, "Call mom")

        compose.onNodeWithText("Call mom").performClick()
        compose.assertShownInOrder(listOf("Edit Task"), "Edit Task")
        compose.onNode(hasSetTextAction() and hasText("Title")).assert(hasText("Call mom"))
    }
}
