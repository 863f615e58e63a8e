package com.dalvotec.app.platform.widgets

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * Broadcast receiver for the Upcoming Tasks widget.
 */
class UpcomingTasksWidgetReceiver : GlanceAppWidgetReceiver() {
    /**
     * Widget broadcasts for this receiver render through this UpcomingTasksWidget.
     */
    override val glanceAppWidget: GlanceAppWidget = UpcomingTasksWidget()
}
