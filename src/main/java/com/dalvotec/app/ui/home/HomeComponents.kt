/*
 * Builds the parts of the Home screen from the HomeUiState and Task values it is given. The
 * permission banner's granted flag is the only state kept here. The header and section titles read
 * their texts and counts from HomeUiState, and every task-row function hands off to TaskItemCard
 * without a delete callback. Quick actions don't navigate in place; they send an intent carrying a
 * destination extra to MainActivity.
 */
package com.dalvotec.app.ui.home

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dalvotec.app.MainActivity
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.ui.components.TaskItemCard

// Pieces of the Home screen, in the order HomeScreen shows them.

@Composable
fun AddTaskIcon() {
    Icon(Icons.Default.Add, contentDescription = "Add task")
}

@Composable
fun HomeHeader(uiState: HomeUiState) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = uiState.greeting,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = uiState.currentDateText,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The counts are shown as given; for example, 2 and 5 give "2 of 5 done today".
        Text(
            text = "${uiState.completedTodayTasksCount} of ${uiState.totalTodayTasksCount} done today",
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 8.dp)
        )
        // The lambda form reads todayProgress when drawing, as a fraction from 0 to 1; for
        // example, 2 of 5 done would be 0.4.
        LinearProgressIndicator(
            progress = { uiState.todayProgress },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Asks for POST_NOTIFICATIONS. Once granted, the banner hides itself; HomeScreen drops it on its
 * next recomposition.
 */
@Composable
fun NotificationPermissionBanner(context: Context) {
    // granted is set only by the launcher's result, so after a denial the banner stays visible and
    // Allow can ask again.
    var granted by remember { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted -> granted = isGranted }
    // The launcher is registered before this early return, so composables are called in the same
    // order on every composition whether or not the banner is drawn.
    if (granted) return

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "Notifications are off",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = "Allow notifications so task reminders and the daily review can reach you.",
                style = MaterialTheme.typography.bodyMedium
            )
            Button(
                onClick = { launcher.launch(Manifest.permission.POST_NOTIFICATIONS) },
                modifier = Modifier.align(Alignment.End)
            ) {
                Text("Allow")
            }
        }
    }
}

/**
 * Both buttons go through MainActivity (singleTop), which opens the screen named by
 * EXTRA_DESTINATION in onNewIntent.
 */
@Composable
fun QuickActions(uiState: HomeUiState) {
    // The composition's context starts the activity in openDestination.
    val context = LocalContext.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        FilledTonalButton(
            onClick = { openDestination(context, MainActivity.DESTINATION_ADD_TASK) },
            modifier = Modifier.weight(1f)
        ) {
            Text("Add Task")
        }
        FilledTonalButton(
            onClick = { openDestination(context, MainActivity.DESTINATION_DAILY_REVIEW) },
            modifier = Modifier.weight(1f)
        ) {
            Text("Daily Review")
        }
    }
}

/**
 * Builds an explicit intent for MainActivity that carries the destination string under
 * EXTRA_DESTINATION, and starts it from the given context.
 */
private fun openDestination(context: Context, destination: String) {
    context.startActivity(
        Intent(context, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_DESTINATION, destination)
    )
}

@Composable
fun OverdueHeader(uiState: HomeUiState) {
    // The count is the size of overdueTasks, for example "Overdue (3)". The error colour sets this
    // header apart from the others.
    SectionHeader(
        text = "Overdue (${uiState.overdueTasks.size})",
        color = MaterialTheme.colorScheme.error
    )
}

@Composable
fun TodaySectionHeader() {
    SectionHeader(text = "Today")
}

@Composable
fun UpcomingSectionHeader() {
    SectionHeader(text = "Upcoming")
}

@Composable
fun CompletedSectionHeader() {
    SectionHeader(text = "Recently Completed")
}

/**
 * Shared style for every section title. When no color is passed, onSurface is read from the
 * current theme.
 */
@Composable
private fun SectionHeader(
    text: String,
    color: Color = MaterialTheme.colorScheme.onSurface
) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        color = color
    )
}

/**
 * Shown in place of task sections; its button hands off to onNavigateToAddTask.
 */
@Composable
fun EmptyState(onNavigateToAddTask: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Nothing pending",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        TextButton(onClick = onNavigateToAddTask) {
            Text("Add a task")
        }
    }
}

@Composable
fun FooterSection() {
    Text(
        text = "Tasks are stored on this device only",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.outline,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
    )
}

// Task rows. Home shows no delete button.

@Composable
fun OverdueTask(task: Task, is24HourFormat: Boolean, onClick: () -> Unit, onToggleComplete: () -> Unit) {
    // The five row functions forward the same four values, so the sections differ only in where
    // HomeScreen places them. Leaving out onDelete hides TaskItemCard's delete button.
    TaskItemCard(task = task, onClick = onClick, onToggleComplete = onToggleComplete, is24HourFormat = is24HourFormat)
}

@Composable
fun TodayScheduledTask(task: Task, is24HourFormat: Boolean, onClick: () -> Unit, onToggleComplete: () -> Unit) {
    TaskItemCard(task = task, onClick = onClick, onToggleComplete = onToggleComplete, is24HourFormat = is24HourFormat)
}

@Composable
fun TodayAllDayTask(task: Task, is24HourFormat: Boolean, onClick: () -> Unit, onToggleComplete: () -> Unit) {
    TaskItemCard(task = task, onClick = onClick, onToggleComplete = onToggleComplete, is24HourFormat = is24HourFormat)
}

@Composable
fun UpcomingTask(task: Task, is24HourFormat: Boolean, onClick: () -> Unit, onToggleComplete: () -> Unit) {
    TaskItemCard(task = task, onClick = onClick, onToggleComplete = onToggleComplete, is24HourFormat = is24HourFormat)
}

@Composable
fun CompletedTask(task: Task, is24HourFormat: Boolean, onClick: () -> Unit, onToggleComplete: () -> Unit) {
    TaskItemCard(task = task, onClick = onClick, onToggleComplete = onToggleComplete, is24HourFormat = is24HourFormat)
}
