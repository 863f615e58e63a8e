/*
 * Maps stored task rows to domain tasks and attaches each task's category by looking up its
 * categoryId. The Flow readers combine a task query with the full category stream, so a list
 * re-emits when either a task or a category changes. The snapshot readers load every category once
 * into an id map. Writers trim and check the title and stamp updatedAtEpochMs with the current
 * wall-clock time. The state changes (complete, reopen, snooze) read the current row, return it
 * unchanged when it is already in the target state, and otherwise write a modified copy.
 * Completion runs in a transaction and can add the next occurrence of an active recurrence series.
 */
package com.dalvotec.app.data.repository

import androidx.room.withTransaction
import com.dalvotec.app.data.local.dao.CategoryDao
import com.dalvotec.app.data.local.dao.RecurrenceSeriesDao
import com.dalvotec.app.data.local.dao.TaskDao
import com.dalvotec.app.data.local.database.AppDatabase
import com.dalvotec.app.data.local.database.toDomain
import com.dalvotec.app.data.local.database.toEntity
import com.dalvotec.app.data.local.entity.TaskEntity
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.domain.recurrence.RecurrenceCalculator
import com.dalvotec.app.domain.repository.TaskRepository
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * The database is used only to open the transaction in completeTask; all reads and writes go
 * through the three DAOs.
 */
class TaskRepositoryImpl(
    private val database: AppDatabase,
    private val taskDao: TaskDao,
    private val categoryDao: CategoryDao,
    private val recurrenceSeriesDao: RecurrenceSeriesDao
) : TaskRepository {

    override fun getAllTasksFlow(): Flow<List<Task>> {
        // combine emits nothing until both flows have emitted once, then re-runs the mapping with
        // the latest list from each.
        return combine(
            taskDao.getAllTasksFlow(),
            categoryDao.getAllCategoriesFlow()
        ) { taskEntities, categoryEntities ->
            val categoriesMap = categoryEntities.associate { it.id to it.toDomain() }
            // A categoryId with no matching category, for example after that category is deleted,
            // gives a task with a null category rather than dropping the task.
            taskEntities.map { entity ->
                val category = entity.categoryId?.let { catId -> categoriesMap[catId] }
                entity.toDomain(category)
            }
        }
    }

    override fun getOpenTasksFlow(): Flow<List<Task>> {
        return combine(
            taskDao.getOpenTasksFlow(),
            categoryDao.getAllCategoriesFlow()
        ) { taskEntities, categoryEntities ->
            val categoriesMap = categoryEntities.associate { it.id to it.toDomain() }
            taskEntities.map { entity ->
                val category = entity.categoryId?.let { catId -> categoriesMap[catId] }
                entity.toDomain(category)
            }
        }
    }

    override fun getTasksForDateFlow(date: LocalDate): Flow<List<Task>> {
        // The date is passed as an epoch day, the same form in which due dates are stored and
        // compared.
        return combine(
            taskDao.getTasksForDateFlow(date.toEpochDay()),
            categoryDao.getAllCategoriesFlow()
        ) { taskEntities, categoryEntities ->
            val categoriesMap = categoryEntities.associate { it.id to it.toDomain() }
            taskEntities.map { entity ->
                val category = entity.categoryId?.let { catId -> categoriesMap[catId] }
                entity.toDomain(category)
            }
        }
    }

    override fun getTasksForDateRangeFlow(startDate: LocalDate, endDate: LocalDate): Flow<List<Task>> {
        // Both bounds are sent as epoch days; the DAO query decides whether each bound is
        // inclusive.
        return combine(
            taskDao.getTasksForDateRangeFlow(startDate.toEpochDay(), endDate.toEpochDay()),
            categoryDao.getAllCategoriesFlow()
        ) { taskEntities, categoryEntities ->
            val categoriesMap = categoryEntities.associate { it.id to it.toDomain() }
            taskEntities.map { entity ->
                val category = entity.categoryId?.let { catId -> categoriesMap[catId] }
                entity.toDomain(category)
            }
        }
    }

    override fun getTaskByIdFlow(id: String): Flow<Task?> {
        return combine(
            taskDao.getTaskByIdFlow(id),
            categoryDao.getAllCategoriesFlow()
        ) { taskEntity, categoryEntities ->
            taskEntity ?: return@combine null
            // A single task needs only one category, so a linear find is used instead of building
            // a map.
            val category = taskEntity.categoryId?.let { catId ->
                categoryEntities.find { it.id == catId }?.toDomain()
            }
            taskEntity.toDomain(category)
        }
    }

    override suspend fun getTaskById(id: String): Task? {
        // These are two separate DAO reads outside a transaction, so the category reflects
        // whatever is stored at the second read.
        val taskEntity = taskDao.getTaskById(id) ?: return null
        val category = taskEntity.categoryId?.let { catId ->
            categoryDao.getCategoryById(catId)?.toDomain()
        }
        return taskEntity.toDomain(category)
    }

    override suspend fun getAllTasksSnapshot(): List<Task> {
        val taskEntities = taskDao.getAllTasksSnapshot()
        // Categories are fetched once and reused for every task, instead of making one query per
        // task.
        val categories = categoryDao.getAllCategories().associate { it.id to it.toDomain() }
        return taskEntities.map { entity ->
            entity.toDomain(entity.categoryId?.let { categories[it] })
        }
    }

    override suspend fun getOpenTasksSnapshot(): List<Task> {
        val taskEntities = taskDao.getOpenTasksSnapshot()
        val categories = categoryDao.getAllCategories().associate { it.id to it.toDomain() }
        return taskEntities.map { entity ->
            entity.toDomain(entity.categoryId?.let { categories[it] })
        }
    }

    override suspend fun getTasksWithActiveReminders(): List<Task> {
        val taskEntities = taskDao.getTasksWithActiveReminders()
        val categories = categoryDao.getAllCategories().associate { it.id to it.toDomain() }
        return taskEntities.map { entity ->
            entity.toDomain(entity.categoryId?.let { categories[it] })
        }
    }

    override suspend fun insertTask(task: Task) {
        val trimmedTitle = task.title.trim()
        // The limits apply to the trimmed title, so "  Buy milk  " is stored as "Buy milk", and a
        // title of only spaces fails with IllegalArgumentException before any write.
        require(trimmedTitle.isNotEmpty()) { "Task title cannot be empty" }
        require(trimmedTitle.length <= 250) { "Task title exceeds limit of 250 characters" }
        
        // Only the title and updatedAtEpochMs are replaced; createdAtEpochMs and all other fields
        // are kept as the caller supplied them.
        val taskToInsert = task.copy(
            title = trimmedTitle,
            updatedAtEpochMs = System.currentTimeMillis()
        )
        taskDao.insertTask(taskToInsert.toEntity())
    }

    override suspend fun updateTask(task: Task) {
        val trimmedTitle = task.title.trim()
        // These are the same rules as insertTask, so an update cannot store a title that an insert
        // would reject.
        require(trimmedTitle.isNotEmpty()) { "Task title cannot be empty" }
        require(trimmedTitle.length <= 250) { "Task title exceeds limit of 250 characters" }

        val taskToUpdate = task.copy(
            title = trimmedTitle,
            updatedAtEpochMs = System.currentTimeMillis()
        )
        taskDao.updateTask(taskToUpdate.toEntity())
    }

    override suspend fun deleteTask(id: String) {
        taskDao.deleteTaskById(id)
    }

    /**
     * The completion update, the duplicate check and the insert of the next occurrence commit or
     * roll back as one unit.
     */
    override suspend fun completeTask(id: String): Task? = database.withTransaction {
        val currentEntity = taskDao.getTaskById(id) ?: return@withTransaction null
        
        // Guard against double completion
        if (currentEntity.status == TaskStatus.COMPLETED.value) {
            // A repeat call returns the stored task without changing timestamps or running the
            // recurrence step, so completing twice cannot create a second occurrence.
            val category = currentEntity.categoryId?.let { catId ->
                categoryDao.getCategoryById(catId)?.toDomain()
            }
            return@withTransaction currentEntity.toDomain(category)
        }

        val now = System.currentTimeMillis()
        // Any pending snooze is cleared because the task is now completed.
        val completedEntity = currentEntity.copy(
            status = TaskStatus.COMPLETED.value,
            completedAtEpochMs = now,
            snoozeUntilEpochMs = null,
            updatedAtEpochMs = now
        )
        taskDao.updateTask(completedEntity)

        // Generate next occurrence if it belongs to a recurring series
        val seriesId = currentEntity.recurrenceSeriesId
        // A null id and an empty id both count as not recurring.
        if (!seriesId.isNullOrEmpty()) {
            val seriesEntity = recurrenceSeriesDao.getSeriesById(seriesId)
            // A missing or inactive series still lets the task complete; it only stops a next
            // occurrence from being created.
            if (seriesEntity != null && seriesEntity.isActive) {
                // Calculate next date from the due date of the base task or today
                val currentDueDate = currentEntity.dueDateEpochDay?.let { LocalDate.ofEpochDay(it) } ?: LocalDate.now()
                val seriesDomain = seriesEntity.toDomain()
                val nextOccurrenceDate = RecurrenceCalculator.calculateNextOccurrenceDate(seriesDomain, currentDueDate)
                
                // A null result means the calculator finds no further occurrence for this series,
                // so nothing is inserted.
                if (nextOccurrenceDate != null) {
                    // Check if an occurrence already exists for this series & date to avoid duplicate scheduling
                    val existing = taskDao.getTaskBySeriesAndDate(seriesEntity.id, nextOccurrenceDate.toEpochDay())
                    if (existing == null) {
                        // The new task copies the series template fields, gets a fresh random id
                        // and OPEN status, and uses the completion time for both its created and
                        // updated timestamps.
                        val newOccurrenceEntity = TaskEntity(
                            id = UUID.randomUUID().toString(),
                            title = seriesEntity.templateTitle,
                            notes = seriesEntity.templateNotes,
                            categoryId = seriesEntity.templateCategoryId,
                            dueDateEpochDay = nextOccurrenceDate.toEpochDay(),
                            scheduledMinuteOfDay = seriesEntity.templateScheduledMinuteOfDay,
                            priority = seriesEntity.templatePriority,
                            status = TaskStatus.OPEN.value,
                            completedAtEpochMs = null,
                            reminderEnabled = seriesEntity.templateReminderEnabled,
                            advanceReminderMinutes = seriesEntity.templateAdvanceReminderMinutes,
                            snoozeUntilEpochMs = null,
                            recurrenceSeriesId = seriesEntity.id,
                            createdAtEpochMs = now,
                            updatedAtEpochMs = now
                        )
                        taskDao.insertTask(newOccurrenceEntity)
                    }
                }
            }
        }

        // The category is read again because the completed copy keeps the same categoryId as the
        // stored row.
        val category = completedEntity.categoryId?.let { catId ->
            categoryDao.getCategoryById(catId)?.toDomain()
        }
        completedEntity.toDomain(category)
    }

    /**
     * Unlike completion, this runs without a transaction, and it does not remove an occurrence
     * created when the task was completed.
     */
    override suspend fun reopenTask(id: String): Task? {
        val currentEntity = taskDao.getTaskById(id) ?: return null

        // Guard against re-opening an already open task
        if (currentEntity.status == TaskStatus.OPEN.value) {
            val category = currentEntity.categoryId?.let { catId ->
                categoryDao.getCategoryById(catId)?.toDomain()
            }
            return currentEntity.toDomain(category)
        }

        val now = System.currentTimeMillis()
        // Snooze is not restored, because completion already set it to null.
        val reopenedEntity = currentEntity.copy(
            status = TaskStatus.OPEN.value,
            completedAtEpochMs = null,
            updatedAtEpochMs = now
        )
        taskDao.updateTask(reopenedEntity)

        val category = reopenedEntity.categoryId?.let { catId ->
            categoryDao.getCategoryById(catId)?.toDomain()
        }
        return reopenedEntity.toDomain(category)
    }

    override suspend fun rescheduleTaskReminder(id: String, snoozeUntilEpochMs: Long): Task? {
        val currentEntity = taskDao.getTaskById(id) ?: return null
        
        val now = System.currentTimeMillis()
        // Only allow rescheduling to future timestamps
        require(snoozeUntilEpochMs > now) { "Reschedule target time must be in the future" }
        
        // Only the snooze time changes; the status stays as it is, so a completed task can also
        // receive a snooze value.
        val rescheduledEntity = currentEntity.copy(
            snoozeUntilEpochMs = snoozeUntilEpochMs,
            updatedAtEpochMs = now
        )
        taskDao.updateTask(rescheduledEntity)

        val category = rescheduledEntity.categoryId?.let { catId ->
            categoryDao.getCategoryById(catId)?.toDomain()
        }
        return rescheduledEntity.toDomain(category)
    }

    override suspend fun clearSnooze(id: String): Task? {
        val currentEntity = taskDao.getTaskById(id) ?: return null
        
        // When there is nothing to clear, no write happens and updatedAtEpochMs keeps its old
        // value.
        if (currentEntity.snoozeUntilEpochMs == null) {
            val category = currentEntity.categoryId?.let { catId ->
                categoryDao.getCategoryById(catId)?.toDomain()
            }
            return currentEntity.toDomain(category)
        }
        
        val now = System.currentTimeMillis()
        val cleared = currentEntity.copy(
            snoozeUntilEpochMs = null,
            updatedAtEpochMs = now
        )
        taskDao.updateTask(cleared)

        val category = cleared.categoryId?.let { catId ->
            categoryDao.getCategoryById(catId)?.toDomain()
        }
        return cleared.toDomain(category)
    }

    override suspend fun getTasksForDailyReview(today: LocalDate): List<Task> {
        val todayEpochDay = today.toEpochDay()
        // LocalTime.MAX is 23:59:59.999999999, so this is the last millisecond of the given day in
        // the system time zone, which gives the DAO an end-of-day cutoff for millisecond
        // timestamps.
        val endOfDayMillis = today.atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

        val tasks = taskDao.getTasksForDailyReview(todayEpochDay, endOfDayMillis)
        // The category map is built after the task query, so it covers the categories stored at
        // that moment.
        val categoriesMap = categoryDao.getAllCategories().associate { it.id to it.toDomain() }

        return tasks.map { entity ->
            val category = entity.categoryId?.let { catId -> categoriesMap[catId] }
            entity.toDomain(category)
        }
    }
}
