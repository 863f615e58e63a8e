/*
 * Drives Daily Review through MainActivity with a hand-built activity and an empty Compose rule.
 * The test seeds tasks that are overdue, due today, due later and already completed, then opens
 * the review through the destination extra and checks which tasks it lists. It then completes one
 * task from Home and reopens the review with the intent Home starts. Each remaining card gets one
 * action until the empty state shows. Each action is confirmed by reading the stored task, because
 * store writes finish after the click returns.
 */
package com.dalvotec.app

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.ui.checkboxOf
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Daily Review, opened by the intent the review notification sends and again from Home. */
@RunWith(AndroidJUnit4::class)
class DailyReviewTest {
    /**
     * Launches no activity itself, so the test builds MainActivity and the rule finds whatever
     * content that activity sets.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Clears all tasks and restores default settings, so only the tasks seeded below can appear in
     * the review.
     */
    @Before fun setUp() = resetAppData()

    /**
     * All seeded due dates and later assertions are built from this one value, so they compare
     * against the same day.
     */
    private val today = LocalDate.now()

    /**
     * Reads the stored row anew on every call; single throws if the id is missing.
     */
    private fun task(id: String) = storedTasks().single { it.id == id }

    /** The [button] on the card of the task titled [title]. */
    private fun press(title: String, button: String) {
        // The card may be outside the list's visible area, so the scrollable container is scrolled
        // to it first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(title))
        // Every card carries the same button labels, so the button is matched only inside a node
        // whose child has this title, which is the card of that task.
        compose.onNode(hasText(button) and hasAnyAncestor(hasAnyChild(hasText(title)))).performClick()
        // Returns only once the acted-on card has left the review.
        waitUntil { compose.onAllNodes(hasText(title)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun actOnEachReviewTaskUntilAllCaughtUp() {
        // Two days overdue: the review is expected to list it.
        saveTask(Task(id = "late", title = "Pay rent", dueDate = today.minusDays(2)))
        saveTask(Task(id = "t1", title = "Call mom", dueDate = today))
        saveTask(Task(id = "t2", title = "Book dentist", dueDate = today))
        saveTask(Task(id = "t3", title = "Water plants", dueDate = today))
        // Due in a week and completed today: the review is expected to hide both.
        saveTask(Task(id = "later", title = "Next week", dueDate = today.plusDays(7)))
        saveTask(Task(id = "done", title = "Finished", dueDate = today, status = TaskStatus.COMPLETED))
        // Carries the same destination extra as the review notification, so the activity opens
        // straight on Daily Review.
        val intent = Intent(app(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_DESTINATION, MainActivity.DESTINATION_DAILY_REVIEW)
        // Built by hand so the quick action's intent can reach the open activity (singleTop).
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().use { main ->
            waitUntil { compose.onAllNodes(hasText("Pay rent")).fetchSemanticsNodes().isNotEmpty() }
            // The future task and the completed task are both excluded even though the activity
            // already shows content.
            compose.onNodeWithText("Next week").assertDoesNotExist()
            compose.onNodeWithText("Finished").assertDoesNotExist()

            // Back to Home, a task completed there: the review opened again no longer lists it.
            main.get().onBackPressedDispatcher.onBackPressed()
            // Home's list is scrollable, so the row is brought into view before its checkbox is
            // clicked.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Pay rent"))
            compose.checkboxOf("Pay rent").performClick()
            // Waits on the stored status, not the UI, because the completion is written off the
            // main thread.
            waitUntil { task("late").status == TaskStatus.COMPLETED }
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Daily Review"))
            compose.onNodeWithText("Daily Review").performClick()
            // Robolectric records the intent that Home's Daily Review button starts instead of
            // delivering it; newIntent hands it to the already open activity.
            main.newIntent(shadowOf(main.get()).nextStartedActivity)
            waitUntil { compose.onAllNodes(hasText("Call mom")).fetchSemanticsNodes().isNotEmpty() }
            // The review is rebuilt from current data, so the task completed on Home is gone.
            compose.onNodeWithText("Pay rent").assertDoesNotExist()

            press("Call mom", "Tomorrow")
            // Tomorrow sets the due date to today plus one day, for example the 10th becomes the
            // 11th.
            waitUntil { task("t1").dueDate == today.plusDays(1) }

            val target = today.plusDays(5)
            // Reschedule on this card opens a platform DatePickerDialog, which is found through
            // ShadowDialog.
            compose.onNode(hasText("Reschedule") and hasAnyAncestor(hasAnyChild(hasText("Book dentist")))).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
                // DatePicker months run 0..11 while LocalDate months run 1..12, so March (3) is
                // passed as 2.
                updateDate(target.year, target.monthValue - 1, target.dayOfMonth)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            // Runs the main looper so the dialog's positive-button callback is processed before
            // the stored date is checked.
            shadowOf(Looper.getMainLooper()).idle()
            waitUntil { task("t2").dueDate == target }

            // Keep only removes the card, so the stored due date and status stay unchanged.
            press("Water plants", "Keep")
            assertEquals(today, task("t3").dueDate)
            assertEquals(TaskStatus.OPEN, task("t3").status)

            // All three remaining cards have been acted on, so the review shows its empty state.
            compose.onNodeWithText("All caught up!").assertExists()
        }
    }
}
