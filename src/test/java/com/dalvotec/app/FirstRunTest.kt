package com.dalvotec.app

import android.app.NotificationManager
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.platform.notifications.NotificationChannels
import com.dalvotec.app.platform.reminders.ReminderScheduler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * First run: the app as Robolectric starts it, with its database as first created (no
 * resetAppData; this class runs in its own JVM), seeds the eight categories, has created both
 * notification channels and, with no setting touched, has set the daily review alarm.
 */
@RunWith(AndroidJUnit4::class)
class FirstRunTest {
    @Test
    fun freshInstallSeedsCategoriesCreatesChannelsAndSetsDailyReview() {
        ActivityScenario.launch(MainActivity::class.java).close()
        val dao = container().database.categoryDao()
        // Seeding runs on Dispatchers.IO after the database file is created.
        waitUntil { runBlocking { dao.getAllCategories() }.size >= 8 }
        val categories = runBlocking { dao.getAllCategories() }
        assertEquals(
            listOf("Calls", "Grocery", "Important", "Other", "Payments", "Personal", "Study", "Work"),
            categories.map { it.name },
        )
        assertEquals(listOf("Personal"), categories.filter { it.isDefault }.map { it.name })

        val notifications = app().getSystemService(NotificationManager::class.java)!!
        assertNotNull(notifications.getNotificationChannel(NotificationChannels.CHANNEL_TASK_REMINDERS))
        assertNotNull(notifications.getNotificationChannel(NotificationChannels.CHANNEL_DAILY_REVIEW))

        waitUntil { dailyReviewAlarm() != null }
        assertEquals(nextAt(20, 0), dailyReviewAlarm()!!.triggerAtTime)
        assertEquals(ReminderScheduler.ACTION_DAILY_REVIEW_TRIGGERED, shadowOf(dailyReviewAlarm()!!.operation).savedIntent.action)
    }
}
