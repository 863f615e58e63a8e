/*
 * Changes each setting on the Settings tab through the UI and then checks where the change takes
 * effect. After every click the test waits on the preferences repository's flow. It then checks
 * the window's brightness, the time text shown on Home, or the alarm held by the AlarmManager
 * shadow. GraphicsMode NATIVE makes drawing the decor view produce real pixels, which brightness
 * relies on. Every test starts from the defaults that resetAppData writes: system theme, 12-hour
 * clock, and the daily review on at 20:00.
 */
package com.dalvotec.app

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.repository.AppTheme
import com.dalvotec.app.ui.waitFor
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The Settings tab: every setting, as the user changes it, and where it takes effect. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    /**
     * No activity is launched by the rule; each test starts its own ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Restores default settings and cancels alarms, so each test's first assertions see the same
     * starting values.
     */
    @Before fun setUp() = resetAppData()


    /**
     * Resolved from the container on every access rather than held in a field.
     */
    private val prefs get() = container().preferencesRepository

    /**
     * Reads the flow's current value on each retry; waitUntil runs the main looper between retries
     * so pending writes can land.
     */
    private fun <T> waitForPref(flow: Flow<T>, expected: T) =
        waitUntil { runBlocking { flow.first() } == expected }

    /**
     * Settings is longer than the window, so the target is scrolled into view before the click.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Matches the toggle that shares a parent with the label, which is the switch in that row.
     */
    private fun switchBeside(label: String) = compose.onNode(isToggleable() and hasAnySibling(hasText(label)))

    /** Mean brightness (0..1) of what the window shows. */
    private fun brightness(scenario: ActivityScenario<MainActivity>): Double {
        var mean = 0.0
        // The block runs on the activity's thread, so the result is carried out through the local
        // variable.
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val pixels = IntArray(bitmap.width * bitmap.height).also {
                bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            }
            mean = pixels.map { (Color.red(it) + Color.green(it) + Color.blue(it)) / 765.0 }.average()
        }
        return mean
    }

    @Test
    fun themeAndClockApplyToTheApp() {
        // Due tomorrow at 14:05 so it appears on Home: first as "2:05 PM" under the 12-hour
        // default, and later as "14:05".
        saveTask(Task(id = "t1", title = "Dentist", dueDate = LocalDate.now().plusDays(1), scheduledTime = LocalTime.of(14, 5)))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("2:05 PM", substring = true))
            compose.onNodeWithText("Settings").performClick()
            // With the default theme the window is expected to render light, above 0.6.
            assertTrue(brightness(scenario) > 0.6)

            click("Dark")
            waitForPref(prefs.getThemeFlow(), AppTheme.DARK)
            // The stored theme reaches the window through the activity's flow a frame or more later.
            compose.waitFor { brightness(scenario) < 0.4 }
            assertTrue(brightness(scenario) < 0.4)

            switchBeside("24-hour clock").performScrollTo().performClick()
            // The 24-hour switch defaults to off, so one click stores true.
            waitForPref(prefs.is24HourFormatFlow(), true)
            // The default review time of 20:00 is now shown in 24-hour form; performScrollTo fails
            // if no node has this text.
            compose.onNodeWithText("20:00").performScrollTo()
            compose.onNodeWithText("Home").performClick()
            // The same task time on Home now reads 14:05, so the clock setting reaches other tabs
            // too.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("14:05", substring = true))
        }
    }

    @Test
    fun dailyReviewDefaultsAndTestButtons() {
        // This test checks the daily review defaults and that the picked time and test buttons
        // take effect.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Settings").performClick()

            // Daily review off hides its time; on again sets the alarm at the stored time.
            switchBeside("Daily Review Notification").performScrollTo().performClick()
            // Turning the review off is expected to hide its time row and cancel its alarm.
            waitForPref(prefs.getDailyReviewEnabledFlow(), false)
            compose.onNodeWithText("Review Alert Time").assertDoesNotExist()
            assertEquals(null, dailyReviewAlarm())
            switchBeside("Daily Review Notification").performClick()
            waitUntil { dailyReviewAlarm() != null }
            // Turning the review back on reschedules at the stored 20:00; nextAt rolls to tomorrow
            // if 20:00 has already passed today.
            assertEquals(nextAt(20, 0), dailyReviewAlarm()!!.triggerAtTime)

            // A new time from the picker is stored and the alarm moves to it.
            click("Review Alert Time")
            (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
                // Hour is in 24-hour form, so 7 means 7 AM.
                updateTime(7, 30)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            // Processes the dialog's positive-button callback before the stored values are polled.
            shadowOf(Looper.getMainLooper()).idle()
            // Waits on the minute, then reads the hour once, since both come from the same picker
            // result.
            waitForPref(prefs.getDailyReviewMinuteFlow(), 30)
            assertEquals(7, runBlocking { prefs.getDailyReviewHourFlow().first() })
            // The alarm moves to the next 7:30; if it is already past 7:30 today, nextAt gives
            // tomorrow.
            waitUntil { dailyReviewAlarm()?.triggerAtTime == nextAt(7, 30) }
            // Still shown in 12-hour form because this test never turns the 24-hour clock on.
            compose.onNodeWithText("7:30 AM").assertExists()

            // Defaults for new tasks.
            click("Grocery")
            // The chip labelled Grocery stores the category id cat_grocery.
            waitForPref(prefs.getDefaultCategoryIdFlow(), "cat_grocery")
            click("10m before")
            // "10m before" is stored as 10 minutes.
            waitForPref(prefs.getDefaultAdvanceReminderMinutesFlow(), 10)

            // Test notification: posted, and the snackbar says so.
            click("Send Test Notification")
            // The posted list is expected to hold exactly the test notification, matched by its
            // title extra.
            assertEquals(listOf("Test notification"), notifications().map { it.title() })
            compose.onNodeWithText("Test notification sent! Check your notification bar.").assertExists()

            // Test alarm: about 5 s from now.
            val before = System.currentTimeMillis()
            // The test notification's snackbar covers the button's spot, so press it by its action.
            compose.onNodeWithText("Test Alarm (5s)").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
            val after = System.currentTimeMillis()
            // The test alarm is picked out from the others by its boolean extra; single fails
            // unless exactly one alarm carries it.
            val test = alarms().scheduledAlarms.single { shadowOf(it.operation).savedIntent.getBooleanExtra("is_test_alarm", false) }
            // For example, with before = 1000 and after = 1040 the trigger must fall in 6000..6040
            // ms.
            assertTrue(test.triggerAtTime in before + 5_000..after + 5_000)
        }
    }
}
