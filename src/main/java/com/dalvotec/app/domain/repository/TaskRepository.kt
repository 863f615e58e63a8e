/*
 * Declares task storage for the use cases: Flows that emit task lists by date, by date range, by
 * open state or for one id, plus suspend snapshots, lookups and writes.
 */
package com.dalvotec.app.domain.repository

import com.dalvotec.app.domain.model.Task
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

interface TaskRepository {
    fun getTasksForDateFlow(date: LocalDate): Flow<List<Task>>
    fun getTasksForDateRangeFlow(startDate: LocalDate, endDate: LocalDate): Flow<List<Task>>
    fun getOpenTasksFlow(): Flow<List<Task>>
    fun getAllTasksFlow(): Flow<List<Task>>
    /**
     * Emits null while no task has this id, like getTaskById.
     */
    fun getTaskByIdFlow(id: String): Flow<Task?>
    suspend fun getTasksForDailyReview(today: LocalDate): List<Task>
    suspend fun getTaskById(id: String): Task?
    suspend fun getAllTasksSnapshot(): List<Task>
    suspend fun getOpenTasksSnapshot(): List<Task>
    suspend fun insertTask(task: Task)
    suspend fun updateTask(task: Task)
    suspend fun deleteTask(id: String)
    /**
     * Completing, reopening, snoozing and clearing a snooze each return the resulting task or
     * null; CompleteTaskUseCase reads null as a missing task.
     */
    suspend fun completeTask(id: String): Task?
    suspend fun reopenTask(id: String): Task?
    suspend fun rescheduleTaskReminder(id: String, snoozeUntilEpochMs: Long): Task?
    suspend fun clearSnooze(id: String): Task?
    suspend fun getTasksWithActiveReminders(): List<Task>
}
