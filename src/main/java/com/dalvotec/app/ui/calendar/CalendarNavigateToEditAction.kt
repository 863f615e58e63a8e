/*
 * A callback that passes only the task's id, not the whole task, to the edit-navigation callback.
 */
package com.dalvotec.app.ui.calendar

import com.dalvotec.app.domain.model.Task

import kotlin.Unit

internal class CalendarNavigateToEditAction(
    private val onNavigateToEditTask: (String) -> Unit
) : Function1<Task, Unit> {
    override operator fun invoke(task: Task) {
        onNavigateToEditTask(task.id)
    }
}
