/*
 * Checks a task's title, trims it, stamps the update time, saves the task through the repository
 * and returns the saved copy.
 */
package com.dalvotec.app.domain.usecase

import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.repository.TaskRepository

class UpdateTaskUseCase(private val taskRepository: TaskRepository) {
    suspend operator fun invoke(task: Task): Result<Task> {
        val trimmedTitle = task.title.trim()
        if (trimmedTitle.isEmpty()) {
            return Result.failure(IllegalArgumentException("Task title cannot be empty"))
        }
        // Length is checked after trimming, so surrounding whitespace doesn't count toward the
        // 250-character limit.
        if (trimmedTitle.length > 250) {
            return Result.failure(IllegalArgumentException("Task title cannot exceed 250 characters"))
        }

        val updatedTask = task.copy(
            title = trimmedTitle,
            updatedAtEpochMs = System.currentTimeMillis()
        )
        taskRepository.updateTask(updatedTask)
        return Result.success(updatedTask)
    }
}
