/*
 * Seeds four tasks that differ in priority, category, due date, status and creation time, then
 * opens the Tasks tab. Each step types a search or clicks filter and sort chips, then checks which
 * titles are shown, top to bottom. Filters from different groups combine, so each step builds on
 * the chips left selected before it.
 */
package com.dalvotec.app.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import java.time.LocalDate
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Tasks: search, the status / priority / category filters (combined with AND), the sort orders. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class TasksScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Only these titles are located on screen; headings and other text are ignored by the order
     * check.
     */
    private val titles = listOf("Alpha report", "beta groceries", "Gamma call", "Delta bill")

    @Before
    fun setUp() {
        resetAppData()
        val today = LocalDate.now()
        // Creation times of 1000 to 4000 fix the Creation Date order; Gamma has no due date and so
        // sorts last by due date.
        saveTask(Task(id = "", title = "Alpha report", notes = "quarterly", priority = Priority.HIGH, categoryId = "cat_work", dueDate = today.plusDays(1), createdAtEpochMs = 1000))
        saveTask(Task(id = "", title = "beta groceries", priority = Priority.LOW, categoryId = "cat_grocery", dueDate = today, status = TaskStatus.COMPLETED, createdAtEpochMs = 4000))
        saveTask(Task(id = "", title = "Gamma call", notes = "ask about invoice", categoryId = "cat_calls", createdAtEpochMs = 2000))
        saveTask(Task(id = "", title = "Delta bill", categoryId = "cat_payments", dueDate = today.minusDays(1), createdAtEpochMs = 3000))
        launchMain()
        compose.tab("Tasks")
    }

    private fun assertList(vararg expected: String) = compose.assertShownInOrder(titles, *expected)

    @Test
    fun searchAndFilters() {
        // Due date order: overdue first, undated last.
        assertList("Delta bill", "beta groceries", "Alpha report", "Gamma call")

        val search = compose.onNode(hasSetTextAction())
        // Matches only Gamma's notes, so search covers notes and ignores case.
        search.performTextInput("INVOICE")
        assertList("Gamma call")
        search.performTextClearance()
        // A lowercase query still finds Alpha report by its title.
        search.performTextInput("alpha")
        assertList("Alpha report")
        search.performTextClearance()

        compose.chip("Completed").performClick()
        assertList("beta groceries")
        // Open replaces Completed, dropping only the completed beta groceries.
        compose.chip("Open").performClick()
        assertList("Delta bill", "Alpha report", "Gamma call")
        // Combined with Open: Alpha is HIGH, while Delta and Gamma, which set no priority, are
        // expected under Normal.
        compose.chip("Normal").performClick()
        assertList("Delta bill", "Gamma call")
        compose.chip("All status").performClick()
        compose.chip("Any priority").performClick()
        compose.chip("High").performClick()
        assertList("Alpha report")
        compose.chip("Any priority").performClick()
        // Calls matches Gamma's cat_calls category.
        compose.chip("Calls").performClick()
        assertList("Gamma call")
        compose.chip("All categories").performClick()
        // With every filter back at its default, the due-date order returns, the completed task
        // included.
        assertList("Delta bill", "beta groceries", "Alpha report", "Gamma call")
    }

    @Test
    fun sortOrders() {
        compose.chip("Title").performClick()
        // beta groceries lands second, so titles compare without regard to case.
        assertList("Alpha report", "beta groceries", "Delta bill", "Gamma call")
        compose.chip("Priority").performClick()
        assertList("Alpha report", "Delta bill", "Gamma call", "beta groceries")
        compose.chip("Creation Date").performClick()
        // Newest first: 4000, 3000, 2000, 1000.
        assertList("beta groceries", "Delta bill", "Gamma call", "Alpha report")
    }
}
