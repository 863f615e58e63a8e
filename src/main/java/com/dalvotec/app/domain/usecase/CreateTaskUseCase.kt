/*
 * Checks a new task's title, fills in the id and timestamps, stores the task and returns it in a
 * Result.
 */
package com.dalvotec.app.domain.usecase

import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.repository.TaskRepository
import java.util.UUID

class CreateTaskUseCase(private val taskRepository: TaskRepository) {
    suspend operator fun invoke(task: Task): Result<Task> {
        val trimmedTitle = task.title.trim()
        if (trimmedTitle.isEmpty()) {
            return Result.failure(IllegalArgumentException("Task title cannot be empty"))
        }
        // The limit counts the trimmed title, so surrounding spaces do not count toward it.
        if (trimmedTitle.length > 250) {
            return Result.failure(IllegalArgumentException("Task title cannot exceed 250 characters"))
        }
        
        // A blank id gets a fresh random UUID; a given id is kept.
        val id = task.id.ifBlank { UUID.randomUUID().toString() }
        val now = System.currentTimeMillis()
        // A createdAtEpochMs of 0 means unset and takes the current time; updatedAtEpochMs is
        // always set to now.
        val preparedTask = task.copy(
            id = id,
            title = trimmedTitle,
            createdAtEpochMs = if (task.createdAtEpochMs == 0L) now else task.createdAtEpochMs,
            updatedAtEpochMs = now
        )
        
        taskRepository.insertTask(preparedTask)
        return Result.success(preparedTask)
    }
}
