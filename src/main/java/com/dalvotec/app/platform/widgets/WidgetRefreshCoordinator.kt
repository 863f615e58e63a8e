package com.dalvotec.app.platform.widgets

import android.content.Context
import androidx.glance.appwidget.updateAll

/**
 * Coordinates widget refresh across all active home-screen widgets.
 *
 * Uses updateAll(context) to refresh both Quick-Add and Upcoming Tasks widgets.
 */
object WidgetRefreshCoordinator {

    /**
     * Refresh all widget instances.
     * GlanceAppWidget.updateAll(context) triggers provideGlance() and recomposition.
     */
    suspend fun refreshAllWidgets(context: Context) {
        // Each widget type has its own try, so one failing still lets the other refresh.
        try {
            QuickAddWidget().updateAll(context)
        } catch (_: Exception) {
            // Non-blocking — widget update failure must not break the action
        }
        // updateAll only redraws placed instances; with none placed it does nothing.
        try {
            UpcomingTasksWidget().updateAll(context)
        } catch (_: Exception) {
            // Non-blocking — widget update failure must not break the action
        }
    }
}
