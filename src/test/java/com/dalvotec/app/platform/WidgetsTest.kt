/*
 * Renders the Glance widgets the way a launcher would and taps them. render composes a widget to
 * RemoteViews, applies them into an AppWidgetHostView, then measures and lays the result out. all
 * walks the view tree, texts collects visible labels, and tapStarts clicks a view and returns the
 * activity intent the click started. The tests check the upcoming-tasks list (count, order,
 * overdue label, date label), the header and check-button taps, and that quick-add opens the
 * add-task form.
 */
package com.dalvotec.app.platform

import android.app.Activity
import android.appwidget.AppWidgetHostView
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.compose
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.MainActivity
import com.dalvotec.app.app
import com.dalvotec.app.waitUntil
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.platform.widgets.QuickAddWidget
import com.dalvotec.app.platform.widgets.UpcomingTasksWidget
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import com.dalvotec.app.storedTasks
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The widgets as a launcher shows them: rendered to RemoteViews, applied in an AppWidgetHostView,
 * tapped; the activity a tap starts is then launched as the system would.
 */
@OptIn(ExperimentalGlanceApi::class)
@RunWith(AndroidJUnit4::class)
class WidgetsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = resetAppData()

    private fun render(widget: GlanceAppWidget): View {
        // The widget is composed at 300×400 dp, then applied and laid out at a fixed 600×1200 px.
        // A ListView creates its row views only during layout, so without measure and layout the
        // list would have no children to inspect.
        val remoteViews = runBlocking { widget.compose(app(), size = DpSize(300.dp, 400.dp)) }
        val root = remoteViews.apply(app(), AppWidgetHostView(app()))
        val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        root.measure(exactly(600), exactly(1200))
        root.layout(0, 0, 600, 1200)
        return root
    }

    /**
     * Depth-first and pre-order: each view comes before its descendants, so texts() returns labels
     * in on-screen tree order.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Buttons are skipped because Button is a TextView, so a row's text list holds only its title
     * and date label.
     */
    private fun View.texts() = all().filter { it is TextView && it !is Button }.map { (it as TextView).text.toString() }

    /** Taps the view as the launcher would; returns the intent of the activity that it starts. */
    private fun tapStarts(view: View): Intent {
        view.performClick()
        // Robolectric records activities started from the application context, and this returns
        // the next one recorded after the click.
        return shadowOf(app()).nextStartedActivity
    }

    @Test
    fun upcomingTasksShowsFiveOpenTasksOverdueFirstAndItsCheckCompletesTask() {
        val tomorrow = LocalDate.now().plusDays(1)
        saveTask(Task(id = "t1", title = "Task 1", dueDate = tomorrow, scheduledTime = LocalTime.of(9, 0)))
        for (day in 2..6) saveTask(Task(id = "t$day", title = "Task $day", dueDate = LocalDate.now().plusDays(day.toLong())))
        saveTask(Task(id = "old", title = "Old", dueDate = LocalDate.now().minusDays(2)))
        saveTask(Task(id = "done", title = "Done", status = TaskStatus.COMPLETED))

        val root = render(UpcomingTasksWidget())
        // Seven tasks are pending: t1, the five tasks t2 to t6, and Old. The completed task is not
        // counted.
        assertEquals(listOf("Upcoming Tasks", "7 pending"), root.texts().take(2))
        val header = root.all().first { it.hasOnClickListeners() }
        assertEquals(MainActivity::class.java.name, tapStarts(header).component?.className)
        val list = root.all().filterIsInstance<ListView>().single()
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Only five rows are shown. Old comes first because it is overdue, then tasks by due date,
        // so Task 5 and Task 6 are left out.
        assertEquals(listOf("Old", "Task 1", "Task 2", "Task 3", "Task 4"), rows.map { it.texts()[0] })
        assertEquals("Overdue", rows[0].texts()[1])
        // Task 1 is due tomorrow at 9:00: its row shows that date, not "Due today" or only the time.
        assertEquals(tomorrow.format(DateTimeFormatter.ofPattern("MMM d")), rows[1].texts()[1])

        // The check button goes through Glance's trampoline activity to CompleteTaskActionCallback.
        val trampoline = tapStarts(rows[2].all().single { it is Button })
        ActivityScenario.launch<Activity>(trampoline).close()
        waitUntil { storedTasks().single { it.id == "t2" }.isCompleted }
        // Exactly one task besides the one saved as completed is now done, so the tap on row 2
        // completed only t2.
        assertEquals(1, storedTasks().count { it.isCompleted && it.id != "done" })
    }

    @Test
    fun quickAddTapOpensAddTaskForm() {
        val intent = tapStarts(render(QuickAddWidget()).all().first { it.hasOnClickListeners() })
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals(MainActivity.DESTINATION_ADD_TASK, intent.getStringExtra(MainActivity.EXTRA_DESTINATION))
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.onNodeWithText("New Task").assertExists()
        }
    }
}
