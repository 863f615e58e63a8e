/*
 * A callback that asks the view model to toggle a task's completion, passing the Context captured
 * at construction.
 */
package com.dalvotec.app.ui.calendar

import android.content.Context

import com.dalvotec.app.domain.model.Task

import kotlin.Unit

internal class CalendarToggleTaskAction(
    private val viewModel: CalendarViewModel,
    private val context: Context
) : Function1<Task, Unit> {
    override operator fun invoke(task: Task) {
        viewModel.toggleTaskCompletion(context, task)
    }
}
