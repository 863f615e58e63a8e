/*
 * Deletes a task by id by passing the call straight to the repository.
 */
package com.dalvotec.app.domain.usecase

import com.dalvotec.app.domain.repository.TaskRepository

class DeleteTaskUseCase(private val taskRepository: TaskRepository) {
    suspend operator fun invoke(taskId: String) {
        taskRepository.deleteTask(taskId)
    }
}
