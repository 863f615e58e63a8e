/*
 * Renders the home task list as one scrolling column inside a scaffold whose floating button calls
 * the add-task callback. Each new state emitted by the view model recomposes the column, and each
 * task section is emitted only when its list is non-empty. Row taps pass the task id to the edit
 * callback, and completion toggles go back to the view model with the current context. Items are
 * always laid out in this order: header, optional permission banner, quick actions, overdue,
 * today, upcoming, empty state, completed recently and footer.
 */
package com.dalvotec.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dalvotec.app.platform.notifications.NotificationPermissionHelper

/**
 * Home Screen
 * 
 * Sections:
 * 1. Header
 * 2. Notification permission banner (if permission is missing)
 * 3. Quick actions row
 * 4. Overdue tasks
 * 5. Today's tasks (scheduled first, then all-day)
 * 6. Upcoming tasks
 * 7. Empty state (when nothing is pending)
 * 8. Completed recently
 * 9. Footer
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onNavigateToAddTask: () -> Unit,
    onNavigateToEditTask: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Every value emitted by the view model's state flow replaces uiState and recomposes this
    // screen, so all sections below read from the same snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // The same context drives the permission check and is handed to every completion toggle.
    val context = LocalContext.current
    
    Scaffold(
        modifier = modifier.fillMaxSize(),
        floatingActionButton = {
            FloatingActionButton(
                onClick = onNavigateToAddTask,
                shape = CircleShape,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            ) {
                AddTaskIcon()
            }
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Header
            item {
                HomeHeader(uiState = uiState)
            }
            
            // Notification permission banner (if needed)
            if (!NotificationPermissionHelper.hasNotificationPermission(context)) {
                item {
                    NotificationPermissionBanner(context = context)
                }
            }
            
            // Quick actions row
            item {
                QuickActions(uiState = uiState)
            }
            
            // Overdue section
            if (uiState.overdueTasks.isNotEmpty()) {
                item {
                    OverdueHeader(uiState = uiState)
                }
                
                // The section prefix keeps keys distinct across sections, since LazyColumn
                // requires unique keys and one task id could otherwise show up in two lists; two
                // equal ids within one list would still collide.
                items(
                    uiState.overdueTasks,
                    key = { "overdue_${it.id}" }
                ) { task ->
                    OverdueTask(
                        task = task,
                        is24HourFormat = uiState.is24HourFormat,
                        onClick = { onNavigateToEditTask(task.id) },
                        onToggleComplete = { viewModel.toggleTaskCompletion(context, task) }
                    )
                }
            }
            
            // Today's scheduled tasks
            if (uiState.todayScheduledTasks.isNotEmpty() || uiState.todayAllDayTasks.isNotEmpty()) {
                // One header covers both today lists and is shown if either has items; for
                // example, zero scheduled and two all-day tasks still produce the header followed
                // by the two all-day rows.
                item {
                    TodaySectionHeader()
                }
                
                // Scheduled rows are emitted before all-day rows, which fixes that display order
                // within the today section.
                items(
                    uiState.todayScheduledTasks,
                    key = { "today_sched_${it.id}" }
                ) { task ->
                    TodayScheduledTask(
                        task = task,
                        is24HourFormat = uiState.is24HourFormat,
                        onClick = { onNavigateToEditTask(task.id) },
                        onToggleComplete = { viewModel.toggleTaskCompletion(context, task) }
                    )
                }
                
                // Today's all-day tasks
                items(
                    uiState.todayAllDayTasks,
                    key = { "today_allday_${it.id}" }
                ) { task ->
                    TodayAllDayTask(
                        task = task,
                        is24HourFormat = uiState.is24HourFormat,
                        onClick = { onNavigateToEditTask(task.id) },
                        onToggleComplete = { viewModel.toggleTaskCompletion(context, task) }
                    )
                }
            }
            
            // Upcoming tasks
            if (uiState.upcomingTasks.isNotEmpty()) {
                // Upcoming rows get their own key prefix and handlers, built the same way as the
                // overdue and today rows.
                item {
                    UpcomingSectionHeader()
                }
                
                items(
                    uiState.upcomingTasks,
                    key = { "upcoming_${it.id}" }
                ) { task ->
                    UpcomingTask(
                        task = task,
                        is24HourFormat = uiState.is24HourFormat,
                        onClick = { onNavigateToEditTask(task.id) },
                        onToggleComplete = { viewModel.toggleTaskCompletion(context, task) }
                    )
                }
            }
            
            // Empty state (not loading and no pending tasks)
            if (!uiState.isLoading &&
                uiState.overdueTasks.isEmpty() && 
                uiState.todayScheduledTasks.isEmpty() &&
                uiState.todayAllDayTasks.isEmpty() &&
                uiState.upcomingTasks.isEmpty()
            ) {
                // The condition ignores completedRecentTasks, so with no pending tasks the empty
                // state can appear directly above a non-empty completed section. While isLoading
                // is true it stays hidden, so a screen with empty lists shows only the header,
                // quick actions and footer until loading ends.
                item {
                    EmptyState(onNavigateToAddTask = onNavigateToAddTask)
                }
            }
            
            // Completed recently
            if (uiState.completedRecentTasks.isNotEmpty()) {
                item {
                    CompletedSectionHeader()
                }
                
                // Completed rows use the same toggle callback as pending rows, so tapping their
                // completion control sends the task back through toggleTaskCompletion.
                items(
                    uiState.completedRecentTasks,
                    key = { "completed_${it.id}" }
                ) { task ->
                    CompletedTask(
                        task = task,
                        is24HourFormat = uiState.is24HourFormat,
                        onClick = { onNavigateToEditTask(task.id) },
                        onToggleComplete = { viewModel.toggleTaskCompletion(context, task) }
                    )
                }
            }
            
            // Footer
            item {
                // The footer is emitted unconditionally, so it is always the last item whatever
                // the lists contain.
                FooterSection()
            }
        }
    }
}
