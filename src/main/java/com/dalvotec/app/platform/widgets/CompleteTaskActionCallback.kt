package com.dalvotec.app.platform.widgets

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.dalvotec.app.DalvoTecApp
import com.dalvotec.app.platform.reminders.ReminderScheduler

/**
 * Glance action callback that marks a task as completed without opening the app.
 *
 * The task ID is passed as an ActionParameter. After completion, widgets refresh.
 */
@Suppress("RestrictedApi")
class CompleteTaskActionCallback : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // A missing task ID makes the tap a no-op: nothing is completed, cancelled or refreshed.
        val taskId = parameters[TASK_ID_KEY] ?: return

        // Throws ClassCastException unless the application class is DalvoTecApp.
        val app = context.applicationContext as DalvoTecApp
        app.appContainer.completeTaskUseCase(taskId)

        // Cancel any scheduled reminders for the completed task
        ReminderScheduler.cancelRemindersForTask(context, taskId)

        // Runs last so widgets redraw after completion and reminder cancellation.
        WidgetRefreshCoordinator.refreshAllWidgets(context)
    }

    companion object {
        val TASK_ID_KEY = ActionParameters.Key<String>("task_id")
    }
}
