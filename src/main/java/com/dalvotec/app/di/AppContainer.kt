/*
 * Builds the app's object graph on demand: every property is a Kotlin lazy value, so nothing is
 * created until first read and the same instance is returned afterwards. Reading any member pulls
 * in what it needs, so callers need no set-up order. The database comes from
 * AppDatabase.getInstance, and its DAOs go to the task and category repositories and the backup
 * manager. Each use case wraps the one shared task repository, while preferences need only the
 * context.
 */
package com.dalvotec.app.di

import android.content.Context
import com.dalvotec.app.data.export.DataBackupManager
import com.dalvotec.app.data.local.database.AppDatabase
import com.dalvotec.app.data.repository.CategoryRepositoryImpl
import com.dalvotec.app.data.repository.PreferencesRepositoryImpl
import com.dalvotec.app.data.repository.TaskRepositoryImpl
import com.dalvotec.app.domain.repository.CategoryRepository
import com.dalvotec.app.domain.repository.PreferencesRepository
import com.dalvotec.app.domain.repository.TaskRepository
import com.dalvotec.app.domain.usecase.CompleteTaskUseCase
import com.dalvotec.app.domain.usecase.CreateTaskUseCase
import com.dalvotec.app.domain.usecase.DailyReviewUseCase
import com.dalvotec.app.domain.usecase.DeleteTaskUseCase
import com.dalvotec.app.domain.usecase.ReopenTaskUseCase
import com.dalvotec.app.domain.usecase.RescheduleReminderUseCase
import com.dalvotec.app.domain.usecase.UpdateTaskUseCase

/**
 * Manual dependency injection container.
 * Provides all repositories, database, and use cases.
 */
class AppContainer(private val context: Context) {

    /**
     * The first read of any DAO-backed member below goes through this property, which is what
     * first calls getInstance.
     */
    val database: AppDatabase by lazy {
        AppDatabase.getInstance(context)
    }

    /**
     * Takes both the database and three DAOs drawn from it, so the repository works on the same
     * database object this container holds.
     */
    val taskRepository: TaskRepository by lazy {
        TaskRepositoryImpl(
            database = database,
            taskDao = database.taskDao(),
            categoryDao = database.categoryDao(),
            recurrenceSeriesDao = database.recurrenceSeriesDao()
        )
    }

    val categoryRepository: CategoryRepository by lazy {
        CategoryRepositoryImpl(
            categoryDao = database.categoryDao(),
            taskDao = database.taskDao()
        )
    }

    /**
     * Built from the context alone, so reading it never opens the database.
     */
    val preferencesRepository: PreferencesRepository by lazy {
        PreferencesRepositoryImpl(context)
    }

    /**
     * Gets the same database and DAO set as the task repository, so backups read and write the
     * same data the repositories use.
     */
    val dataBackupManager: DataBackupManager by lazy {
        DataBackupManager(
            database = database,
            taskDao = database.taskDao(),
            categoryDao = database.categoryDao(),
            recurrenceSeriesDao = database.recurrenceSeriesDao()
        )
    }

    /**
     * Each use case below takes the one shared taskRepository instance, so reading any of them
     * also creates the repository and database if needed.
     */
    val createTaskUseCase: CreateTaskUseCase by lazy {
        CreateTaskUseCase(taskRepository)
    }

    val updateTaskUseCase: UpdateTaskUseCase by lazy {
        UpdateTaskUseCase(taskRepository)
    }

    val deleteTaskUseCase: DeleteTaskUseCase by lazy {
        DeleteTaskUseCase(taskRepository)
    }

    val completeTaskUseCase: CompleteTaskUseCase by lazy {
        CompleteTaskUseCase(taskRepository)
    }

    val reopenTaskUseCase: ReopenTaskUseCase by lazy {
        ReopenTaskUseCase(taskRepository)
    }

    val rescheduleReminderUseCase: RescheduleReminderUseCase by lazy {
        RescheduleReminderUseCase(taskRepository)
    }

    val dailyReviewUseCase: DailyReviewUseCase by lazy {
        DailyReviewUseCase(taskRepository)
    }
}
