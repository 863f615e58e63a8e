package com.dalvotec.app.ui

import com.dalvotec.app.alarms
import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.dalvotec.app.MainActivity
import com.dalvotec.app.app
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog

// Shared by the UI tests in this package: they drive MainActivity as a user does.

fun launchMain(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

/**
 * Waits (at most 5 s) for work on Dispatchers.IO and the flows it feeds; the main looper is run in
 * between, as coroutines resume there.
 */
fun ComposeTestRule.waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (!condition() && System.currentTimeMillis() < end) {
        waitForIdle()
        Thread.sleep(10)
    }
    waitForIdle()
}

/** Which of [candidates] are on screen, top to bottom. */
fun ComposeTestRule.shownInOrder(candidates: List<String>): List<String> = candidates
    .flatMap { text -> onAllNodesWithText(text).fetchSemanticsNodes().map { text to it.positionInRoot.y } }
    .sortedBy { it.second }
    .map { it.first }

fun ComposeTestRule.assertShownInOrder(candidates: List<String>, vararg expected: String) {
    waitFor { shownInOrder(candidates) == expected.toList() }
    assertEquals(expected.toList(), shownInOrder(candidates))
}

fun ComposeTestRule.tab(label: String) = onNodeWithText(label).performClick()

/** The checkbox / delete button on the task card titled [title]. */
fun ComposeTestRule.checkboxOf(title: String) = onNode(isToggleable() and hasParent(hasText(title)))
fun ComposeTestRule.deleteButtonOf(title: String) =
    onNode(hasContentDescription("Delete task") and hasParent(hasText(title)))

/** A filter chip (selectable), not a card that shows the same word. */
fun ComposeTestRule.chip(label: String): SemanticsNodeInteraction =
    onNode(isSelectable() and hasText(label)).performScrollTo()

/** Picks [date] in the DatePickerDialog the last click opened. */
fun pickDate(date: LocalDate) {
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

