package com.dalvotec.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dalvotec.app.data.local.database.AppDatabase
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.repository.AppTheme
import com.dalvotec.app.platform.reminders.DailyReviewAlarmReceiver
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Shared by the tests: the app as Robolectric starts it from the manifest, and its data. */
fun app(): DalvoTecApp = ApplicationProvider.getApplicationContext()

fun container() = app().appContainer

/**
 * The database and preferences are process-wide singletons, so each test starts from a fresh
 * install's data: the default categories, no tasks, default settings, and no alarms. The app's
 * start-up reconcile ends with the daily review alarm (on in every test's data at start), so it is
 * waited for first: the alarms it set from the last test's tasks are then cancelled too.
 */
fun resetAppData() {
    waitUntil { dailyReviewAlarm() != null }
    runBlocking(Dispatchers.IO) {
        val db = container().database
        db.clearAllTables()
        db.categoryDao().insertCategories(AppDatabase.DEFAULT_CATEGORIES)
        container().preferencesRepository.run {
            setTheme(AppTheme.SYSTEM)
            setIs24HourFormat(false)
            setDailyReviewEnabled(true)
            setDailyReviewHour(20)
            setDailyReviewMinute(0)
            setDefaultCategoryId(null)
            setDefaultAdvanceReminderMinutes(0)
        }
    }
    val alarmManager = app().getSystemService(AlarmManager::class.java)!!
    alarms().scheduledAlarms.forEach { alarmManager.cancel(it.operation!!) }
}

fun saveTask(task: Task): Task = runBlocking {
    container().createTaskUseCase(task).getOrThrow()
}

fun storedTasks(): List<Task> = runBlocking { container().taskRepository.getAllTasksSnapshot() }

/** The alarms and notifications the app has set, as the system holds them. */
fun alarms() = shadowOf(app().getSystemService(Context.ALARM_SERVICE) as AlarmManager)

fun notifications(): List<Notification> =
    shadowOf(app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

fun dailyReviewAlarm() = alarms().scheduledAlarms.singleOrNull {
    shadowOf(it.operation).savedIntent.component?.className == DailyReviewAlarmReceiver::class.java.name
}

/** The next time the clock shows [hour]:[minute], in epoch ms. */
fun nextAt(hour: Int, minute: Int): Long {
    val now = LocalDateTime.now()
    val at = now.toLocalDate().atTime(hour, minute)
    return (if (at.isAfter(now)) at else at.plusDays(1)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
}

fun Notification.title(): String? = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

/**
 * Receivers and activities finish their work on Dispatchers.IO: runs the main looper and retries
 * [check] until it holds, for at most 5 s.
 */
fun waitUntil(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (check()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within 5 s")
        Thread.sleep(20)
    }
}
