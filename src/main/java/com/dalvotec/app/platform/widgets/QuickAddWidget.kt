/*
 * Renders QuickAddWidgetContent as the whole UI of every Quick-Add home-screen widget.
 */
package com.dalvotec.app.platform.widgets

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent

/**
 * Quick-Add Widget.
 */
class QuickAddWidget : GlanceAppWidget() {

    /**
     * Re-run whenever WidgetRefreshCoordinator calls updateAll on this widget class.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            QuickAddWidgetContent()
        }
    }
}
