/*
 * A callback that takes a task and asks the view model to delete it, passing along the Context
 * captured at construction.
 */
package com.dalvotec.app.ui.calendar

import android.content.Context

import com.dalvotec.app.domain.model.Task

import kotlin.Unit

internal class CalendarDeleteTaskAction(
    private val viewModel: CalendarViewModel,
    private val context: Context
) : Function1<Task, Unit> {
    override operator fun invoke(task: Task) {
        viewModel.deleteTask(context, task)
    }
}
