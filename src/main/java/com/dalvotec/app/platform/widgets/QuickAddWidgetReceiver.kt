/*
 * Routes system broadcasts for the Quick-Add widget to QuickAddWidget, which supplies the widget's
 * content.
 */
package com.dalvotec.app.platform.widgets

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * Broadcast receiver for the Quick-Add widget.
 */
class QuickAddWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = QuickAddWidget()
}
