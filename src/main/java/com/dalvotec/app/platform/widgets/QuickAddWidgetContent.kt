/*
 * Draws the Quick-Add widget as one tappable column with a fixed dark background. The whole
 * surface starts MainActivity with the add-task destination extra. Colours are constants, so the
 * widget does not follow the system theme.
 */
package com.dalvotec.app.platform.widgets

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.dalvotec.app.MainActivity

/**
 * The Quick-Add widget's content: a "+" and "Add Task" label. Tapping anywhere on the widget opens
 * MainActivity on the add-task screen.
 */
@Composable
fun QuickAddWidgetContent() {
    // The extra is what MainActivity reads to push the add-task route on top of Home.
    val intent = Intent(LocalContext.current, MainActivity::class.java)
        .putExtra(MainActivity.EXTRA_DESTINATION, MainActivity.DESTINATION_ADD_TASK)

    // Putting clickable on the outer fill-size column makes every point of the widget launch the
    // intent.
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(Color(0xFF181B22))
            .cornerRadius(16.dp)
            .padding(12.dp)
            .clickable(actionStartActivity(intent)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A large green plus above the smaller white label.
        Text(
            "+",
            style = TextStyle(
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                color = ColorProvider(Color(0xFF4CAF50))
            )
        )
        Text(
            "Add Task",
            style = TextStyle(
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = ColorProvider(Color.White)
            )
        )
    }
}
