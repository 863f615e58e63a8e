/*
 * Asks the repository to reopen a task by ID and reports the outcome as a Result.
 */
package com.dalvotec.app.domain.usecase

import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.repository.TaskRepository

class ReopenTaskUseCase(private val taskRepository: TaskRepository) {
    suspend operator fun invoke(taskId: String): Result<Task> {
        // A null reply from the repository becomes a not-found failure instead of a success.
        val task = taskRepository.reopenTask(taskId) ?: return Result.failure(
            IllegalStateException("Task not found")
        )
        return Result.success(task)
    }
}
