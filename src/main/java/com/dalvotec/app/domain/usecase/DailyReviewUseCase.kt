/*
 * Serves the daily review: it lists the tasks the repository picks for a day, and moves a task's
 * due date either to the next day or to a chosen date.
 */
package com.dalvotec.app.domain.usecase

import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.repository.TaskRepository
import java.time.LocalDate

class DailyReviewUseCase(private val taskRepository: TaskRepository) {
    suspend fun getReviewTasks(today: LocalDate = LocalDate.now()): List<Task> {
        return taskRepository.getTasksForDailyReview(today)
    }

    suspend fun moveTaskToTomorrow(taskId: String, today: LocalDate = LocalDate.now()): Task? {
        // Returns null without writing when no task has the id; otherwise it saves and returns a
        // copy with the new due date and update time.
        val task = taskRepository.getTaskById(taskId) ?: return null
        val tomorrow = today.plusDays(1)
        val updated = task.copy(
            dueDate = tomorrow,
            updatedAtEpochMs = System.currentTimeMillis()
        )
        taskRepository.updateTask(updated)
        return updated
    }

    suspend fun rescheduleTaskToDate(taskId: String, newDate: LocalDate): Task? {
        val task = taskRepository.getTaskById(taskId) ?: return null
        val updated = task.copy(
            dueDate = newDate,
            updatedAtEpochMs = System.currentTimeMillis()
        )
        taskRepository.updateTask(updated)
        return updated
    }
}
