package com.dalvotec.app.domain.usecase

import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.domain.repository.TaskRepository

/**
 * UseCase for snoozing/rescheduling a task's reminder to a custom future time delay.
 */
class RescheduleReminderUseCase(
    private val taskRepository: TaskRepository
) {
    /**
     * Updates the reminder of the task relative to [currentWallClockEpochMs].
     * @param taskId ID of the task to reschedule
     * @param hours delay offset in hours (0-23)
     * @param minutes delay offset in minutes (0-59)
     */
    suspend operator fun invoke(
        taskId: String,
        hours: Int,
        minutes: Int,
        currentWallClockEpochMs: Long = System.currentTimeMillis()
    ): Result<Task> {
        if (hours !in 0..23) {
            return Result.failure(IllegalArgumentException("Hours must be between 0 and 23"))
        }
        if (minutes !in 0..59) {
            return Result.failure(IllegalArgumentException("Minutes must be between 0 and 59"))
        }
        val totalDelayMinutes = (hours * 60) + minutes
        // Both ranges allow zero, so 0h 0m passes the checks above and is rejected here.
        if (totalDelayMinutes <= 0) {
            return Result.failure(IllegalArgumentException("Delay duration must be greater than 0 minutes"))
        }
        
        // Example: 1h 30m is 90 minutes, and 90 * 60 * 1000L adds 5,400,000 ms. The Long literal
        // makes the product Long.
        val targetEpochMs = currentWallClockEpochMs + (totalDelayMinutes * 60 * 1000L)
        
        val updatedTask = taskRepository.rescheduleTaskReminder(taskId, targetEpochMs)
            ?: return Result.failure(IllegalStateException("Task with ID '$taskId' not found"))
            
        return Result.success(updatedTask)
    }

    /**
     * Applies none of the range checks used by invoke, so negative or out-of-range offsets pass
     * through unchanged.
     */
    companion object {
        /**
         * Utility to calculate custom target epoch time based on additive offsets
         */
        fun calculateTargetEpochMs(
            hours: Int,
            minutes: Int,
            baseEpochMs: Long = System.currentTimeMillis()
        ): Long {
            val totalDelayMinutes = (hours * 60) + minutes
            return baseEpochMs + (totalDelayMinutes * 60 * 1000L)
        }
    }
}
