/*
 * Room data access for task rows, mixing live Flows for the screens with one-shot snapshots for
 * background work. Queries select tasks by date or date range, by open status, by recurrence
 * series, by reminder eligibility and for the daily review. The sort clauses share one rule: timed
 * or dated rows come before rows where that column is null. Writes include a bulk replace and a
 * single-statement category reassignment.
 */
package com.dalvotec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvotec.app.data.local.entity.TaskEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {

    /**
     * "scheduledMinuteOfDay IS NULL" evaluates to 0 or 1, so sorting it ascending puts timed tasks
     * first and untimed ones last. Ties go to higher priority, then newest creation. For example,
     * minutes 540, null and 480 come out as 480, 540, null.
     */
    @Query("SELECT * FROM tasks WHERE dueDateEpochDay = :epochDay ORDER BY scheduledMinuteOfDay IS NULL ASC, scheduledMinuteOfDay ASC, priority DESC, createdAtEpochMs DESC")
    fun getTasksForDateFlow(epochDay: Long): Flow<List<TaskEntity>>

    @Query("SELECT * FROM tasks WHERE dueDateEpochDay >= :startDay AND dueDateEpochDay <= :endDay ORDER BY dueDateEpochDay ASC, scheduledMinuteOfDay IS NULL ASC, scheduledMinuteOfDay ASC, priority DESC")
    fun getTasksForDateRangeFlow(startDay: Long, endDay: Long): Flow<List<TaskEntity>>

    /**
     * The same IS NULL trick applied to the due date places undated tasks after every dated one.
     */
    @Query("SELECT * FROM tasks ORDER BY dueDateEpochDay IS NULL ASC, dueDateEpochDay ASC, scheduledMinuteOfDay IS NULL ASC, scheduledMinuteOfDay ASC, priority DESC, createdAtEpochMs DESC")
    fun getAllTasksFlow(): Flow<List<TaskEntity>>

    @Query("SELECT * FROM tasks WHERE id = :id LIMIT 1")
    suspend fun getTaskById(id: String): TaskEntity?

    @Query("SELECT * FROM tasks WHERE id = :id LIMIT 1")
    fun getTaskByIdFlow(id: String): Flow<TaskEntity?>

    /**
     * This snapshot orders only by date, so the order of tasks within the same day is left to
     * SQLite.
     */
    @Query("SELECT * FROM tasks ORDER BY dueDateEpochDay IS NULL ASC, dueDateEpochDay ASC")
    suspend fun getAllTasksSnapshot(): List<TaskEntity>

    /**
     * "Open" means the status column holds the literal 'to_do' or 'in_progress'. These strings
     * must equal the stored status codes, or tasks silently drop out of this query.
     */
    @Query("SELECT * FROM tasks WHERE status IN ('to_do', 'in_progress')")
    suspend fun getOpenTasksSnapshot(): List<TaskEntity>

    @Query("SELECT * FROM tasks WHERE status IN ('to_do', 'in_progress')")
    fun getOpenTasksFlow(): Flow<List<TaskEntity>>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertTask(task: TaskEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTasks(tasks: List<TaskEntity>)

    @Update
    suspend fun updateTask(task: TaskEntity)

    @Delete
    suspend fun deleteTask(task: TaskEntity)

    @Query("DELETE FROM tasks WHERE id = :id")
    suspend fun deleteTaskById(id: String)

    @Query("DELETE FROM tasks")
    suspend fun clearAllTasks()

    /**
     * Moves all tasks of one category to another in one statement. Tasks with a null categoryId
     * never match, because NULL = value is not true in SQL.
     */
    @Query("UPDATE tasks SET categoryId = :toCategoryId WHERE categoryId = :fromCategoryId")
    suspend fun reassignCategory(fromCategoryId: String, toCategoryId: String)

    @Query("""
        SELECT * FROM tasks
        WHERE recurrenceSeriesId = :seriesId
          AND dueDateEpochDay = :dateEpochDay
        LIMIT 1
    """)
    /**
     * LIMIT 1 without ORDER BY means that, if several tasks share the same series and date, one of
     * them is returned with no guarantee of which.
     */
    suspend fun getTaskBySeriesAndDate(seriesId: String, dateEpochDay: Long): TaskEntity?

    @Query("SELECT * FROM tasks WHERE recurrenceSeriesId = :seriesId ORDER BY dueDateEpochDay DESC, createdAtEpochMs DESC LIMIT 1")
    suspend fun findLatestOccurrenceForSeries(seriesId: String): TaskEntity?

    // =====================================================
    // Reminder Query Helpers
    // =====================================================

    /**
     * Returns all open tasks that have a scheduled time and reminders enabled.
     */
    @Query("""
        SELECT * FROM tasks 
        WHERE status IN ('to_do', 'in_progress')
          AND reminderEnabled = 1
          AND dueDateEpochDay IS NOT NULL
          AND scheduledMinuteOfDay IS NOT NULL
    """)
    /**
     * Both the date and the minute of day must be non-null, so tasks that have only a date never
     * appear here. Snooze and advance-reminder columns play no part in the filter.
     */
    suspend fun getTasksWithActiveReminders(): List<TaskEntity>

    // =====================================================
    // Daily Review / Forgotten Task Query Helpers
    // =====================================================

    /**
     * Returns open tasks (to do or in progress) for the daily review sheet
     * that are either overdue or due today.
     * Ordered by date ASC (oldest first), then priority DESC (highest first),
     * then creation time DESC.
     */
    @Query("""
        SELECT * FROM tasks
        WHERE status IN ('to_do', 'in_progress')
          AND (
              (dueDateEpochDay IS NOT NULL AND dueDateEpochDay < :todayEpochDay)
              OR (dueDateEpochDay = :todayEpochDay AND createdAtEpochMs < :endOfDayEpochMs)
          )
        ORDER BY 
            CASE WHEN dueDateEpochDay IS NULL THEN 1 ELSE 0 END ASC,
            dueDateEpochDay ASC, 
            priority DESC, 
            createdAtEpochMs DESC
    """)
    /**
     * Take todayEpochDay 19000 as an example. An open task due on day 18998 is returned as
     * overdue. A task due on day 19000 is returned only if it was created before endOfDayEpochMs.
     * Tasks due on day 19001, or with no date, match neither branch. Results run from the oldest
     * date first.
     */
    suspend fun getTasksForDailyReview(
        todayEpochDay: Long,
        endOfDayEpochMs: Long
    ): List<TaskEntity>
}
