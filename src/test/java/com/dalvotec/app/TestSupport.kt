package com.dalvotec.app

import androidx.test.core.app.ApplicationProvider
import com.dalvotec.app.data.local.database.AppDatabase
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.repository.AppTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** Shared by the tests: the app as Robolectric starts it from the manifest, and its data. */
fun app(): DalvoTecApp = ApplicationProvider.getApplicationContext()

fun container() = app().appContainer

/**
 * The database and preferences are process-wide singletons, so each test starts from a fresh
 * install's data: the default categories, no tasks, default settings.
 */
fun resetAppData() = runBlocking(Dispatchers.IO) {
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

fun saveTask(task: Task): Task = runBlocking {
    container().createTaskUseCase(task).getOrThrow()
}

fun storedTasks(): List<Task> = runBlocking { container().taskRepository.getAllTasksSnapshot() }
