/*
 * Renders a home-screen widget that lists up to five of the user's open tasks, with the most
 * urgent first. provideGlance reads one snapshot of open tasks from the app's task repository,
 * fixes the current date and time once, sorts and trims the list, and then composes the layout
 * from those captured values. The layout does not query the repository again itself. Tapping the
 * header or a task row opens MainActivity. Tapping a row's check button runs
 * CompleteTaskActionCallback with that task's id.
 */
package com.dalvotec.app.platform.widgets

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.Button
import androidx.glance.ButtonDefaults
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.dalvotec.app.DalvoTecApp
import com.dalvotec.app.MainActivity
import com.dalvotec.app.domain.model.Task
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

class UpcomingTasksWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // This cast throws if the application class is not DalvoTecApp.
        val app = context.applicationContext as DalvoTecApp
        val repo = app.appContainer.taskRepository
        // This is a one-time read for this widget session, so the list shown reflects the tasks as
        // they were at this moment.
        val openTasks = repo.getOpenTasksSnapshot()
        // The date and time are taken once so the sort order and each row's overdue colour and
        // label use the same reference point. For example, with B overdue, A due tomorrow and C
        // undated, the order is B, A, C.
        val now = LocalDate.now()
        val currentTime = LocalTime.now()

        // Overdue tasks first, then by due date, then by scheduled time; missing values sort last
        val taskList = openTasks
            .sortedWith(
                compareBy<Task> { !it.isOverdue(now, currentTime) }
                    .thenBy { it.dueDate ?: LocalDate.MAX }
                    .thenBy { it.scheduledTime ?: LocalTime.MAX }
            )
            .take(5)

        // Everything inside this lambda closes over taskList, openTasks, now and currentTime
        // computed above.
        provideContent {
            GlanceTheme {
                Column(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .background(Color(0xFF181B22))
                        .cornerRadius(16.dp)
                        .padding(12.dp)
                ) {
                    // The whole header row is one click target that launches MainActivity.
                    Row(
                        modifier = GlanceModifier.fillMaxWidth()
                            .clickable(actionStartActivity<MainActivity>()),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "Upcoming Tasks",
                            style = TextStyle(
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                                color = ColorProvider(Color.White)
                            )
                        )
                        // The weighted spacer takes the free width, pushing the count text to the
                        // right edge.
                        Spacer(modifier = GlanceModifier.defaultWeight())
                        // This counts every open task, not only the five shown. For example, 8
                        // open tasks give "8 pending" above 5 rows.
                        Text(
                            "${openTasks.size} pending",
                            style = TextStyle(
                                color = ColorProvider(Color(0xFF9AA0A6)),
                                fontSize = 12.sp
                            )
                        )
                    }

                    Spacer(modifier = GlanceModifier.height(8.dp))

                    // take(5) keeps at least one item whenever openTasks has any, so this branch
                    // runs only when there are no open tasks at all, and the header then reads "0
                    // pending".
                    if (taskList.isEmpty()) {
                        Column(
                            modifier = GlanceModifier.fillMaxSize().padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("No pending tasks", style = TextStyle(color = ColorProvider(Color.White)))
                        }
                    } else {
                        LazyColumn(modifier = GlanceModifier.fillMaxSize()) {
                            // At most five rows are created, one per task in the sorted order.
                            items(taskList) { task ->
                                val isOverdue = task.isOverdue(now, currentTime)
                                // The branches are tried in order, so a true isOverdue wins over
                                // any date-based label, and the later checks only see tasks that
                                // are not overdue.
                                val timeText = when {
                                    isOverdue -> "Overdue"
                                    // A scheduled time is shown only for a task due today.
                                    // For example, 14:05 becomes "2:05 PM", with the AM/PM text
                                    // taken from the default locale. A task with a time but no due
                                    // date falls through to "No due date". An untimed task due
                                    // today shows "Due today"; a task due later shows its date.
                                    task.dueDate == now && task.scheduledTime != null ->
                                        task.scheduledTime.format(DateTimeFormatter.ofPattern("h:mm a"))
                                    task.dueDate == now -> "Due today"
                                    // The date is formatted with the default locale, so a task due
                                    // on 7 March shows as "Mar 7" in English.
                                    task.dueDate != null ->
                                        task.dueDate.format(DateTimeFormatter.ofPattern("MMM d"))
                                    else -> "No due date"
                                }

                                // Modifiers apply in order: the first vertical padding sits
                                // outside the background and spaces the cards 4dp apart, while the
                                // padding after the background is the card's inner 8dp margin.
                                Row(
                                    modifier = GlanceModifier
                                        .fillMaxWidth()
                                        .padding(vertical = 4.dp)
                                        .background(Color(0xFF242933))
                                        .cornerRadius(8.dp)
                                        .padding(8.dp)
                                        .clickable(actionStartActivity<MainActivity>()),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The check button carries its own action, which is separate
                                    // from the row click. The task id travels to the callback
                                    // under TASK_ID_KEY, and the callback reads it back with the
                                    // same key.
                                    Button(
                                        text = "✓",
                                        onClick = actionRunCallback<CompleteTaskActionCallback>(
                                            actionParametersOf(
                                                CompleteTaskActionCallback.TASK_ID_KEY to task.id
                                            )
                                        ),
                                        modifier = GlanceModifier.width(36.dp).height(36.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            backgroundColor = ColorProvider(Color(0xFF333B4D)),
                                            contentColor = ColorProvider(Color(0xFF4CAF50))
                                        )
                                    )

                                    Spacer(modifier = GlanceModifier.width(8.dp))

                                    // The weighted column takes the width left between the button
                                    // and the optional category label, so the label stays at the
                                    // row's right end.
                                    Column(modifier = GlanceModifier.defaultWeight()) {
                                        // A long title is cut to a single line rather than growing
                                        // the row's height.
                                        Text(
                                            task.title,
                                            style = TextStyle(
                                                fontSize = 13.sp,
                                                fontWeight = FontWeight.Medium,
                                                color = ColorProvider(Color.White)
                                            ),
                                            maxLines = 1
                                        )
                                        // The subtitle is red only for overdue tasks, and uses the
                                        // same grey as the header count otherwise.
                                        Text(
                                            timeText,
                                            style = TextStyle(
                                                fontSize = 11.sp,
                                                color = ColorProvider(
                                                    if (isOverdue) Color(0xFFFF5252)
                                                    else Color(0xFF9AA0A6)
                                                )
                                            )
                                        )
                                    }

                                    // A task with no category gets neither the spacer nor the
                                    // label, so its text column extends to the row's edge.
                                    task.category?.let { cat ->
                                        Spacer(modifier = GlanceModifier.width(4.dp))
                                        // The category's stored ARGB integer is used directly as
                                        // the text colour of its name.
                                        Text(
                                            cat.name,
                                            style = TextStyle(
                                                fontSize = 10.sp,
                                                fontWeight = FontWeight.Bold,
                                                color = ColorProvider(Color(cat.colorArgb))
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
