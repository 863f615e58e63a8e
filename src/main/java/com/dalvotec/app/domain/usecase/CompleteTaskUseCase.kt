/*
 * Completes a task through the repository and wraps the outcome in a Result, failing with
 * IllegalStateException when the repository returns null.
 */
package com.dalvotec.app.domain.usecase

import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.repository.TaskRepository

class CompleteTaskUseCase(private val taskRepository: TaskRepository) {
    suspend operator fun invoke(taskId: String): Result<Task> {
        return taskRepository.completeTask(taskId)?.let {
            Result.success(it)
        } ?: Result.failure(IllegalStateException("Task not found"))
    }
}
