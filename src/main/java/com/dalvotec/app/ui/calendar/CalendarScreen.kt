/*
 * Shows CalendarViewModel's state as a month title, a fourteen-day strip and the selected day's
 * tasks. The strip is recomputed from selectedDate on every recomposition, so choosing a day moves
 * the strip to that day's week. Taps are handled by small action objects given the view model,
 * context or navigation callback. The top bar's actions get the live State so they read current
 * values when clicked.
 */
package com.dalvotec.app.ui.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.ui.components.TaskItemCard
import java.time.DayOfWeek
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/**
 * Calendar: a two-week strip of days starting at the Monday of the selected date's week, and
 * the selected day's tasks below it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalendarScreen(
    viewModel: CalendarViewModel,
    onNavigateToEditTask: (String) -> Unit
) {
    // Kept as State (not delegated) because CalendarTopBarActions reads it at click time.
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val state = uiState.value
    val selectedDate = state.selectedDate
    // Example: a selected Thursday gives the Monday three days earlier, and a selected Monday
    // gives itself.
    val weekStart = selectedDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
    // The view model has already filtered this list to the selected date.
    val tasks = state.tasksForDate

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Calendar") },
                actions = { CalendarTopBarActions(context, uiState, viewModel) }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Shows the selected date's month, even when the strip runs into the next month.
            Text(
                text = selectedDate.format(DateTimeFormatter.ofPattern("MMMM yyyy")),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )

            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Index 0 is weekStart's Monday and index 13 is the Sunday of the following week.
                // The selected date always lies in the first seven cells. Tapping a day in the
                // second week moves the strip forward one week.
                items(count = 14) { index ->
                    val date = weekStart.plusDays(index.toLong())
                    val isSelected = date == selectedDate
                    // The cell is filled with the primary colour when selected and with
                    // surfaceVariant otherwise.
                    Box(
                        modifier = Modifier
                            .size(width = 48.dp, height = 64.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(
                                if (isSelected) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.surfaceVariant
                            )
                            .clickable(onClick = CalendarDateSelectAction(viewModel, date))
                    ) {
                        CalendarDayCell(date, isSelected)
                    }
                }
            }

            // Full weekday and date of the selection, e.g. "Thursday, March 7".
            Text(
                text = selectedDate.format(DateTimeFormatter.ofPattern("EEEE, MMMM d")),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
            )

            // The empty message waits until loading ends; while loading with no tasks, an empty
            // list is shown instead.
            if (tasks.isEmpty() && !state.isLoading) {
                Text(
                    text = "No tasks for this day",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
            } else {
                // weight(1f) gives the list the height left under the strip and headings, so it
                // scrolls inside it.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keys come from task ids, so rows keep their identity when the list changes
                    // order.
                    items(
                        count = tasks.size,
                        key = CalendarItemKeyAt({ task: Task -> task.id }, tasks),
                        contentType = CalendarItemContentTypeAt(CalendarNullContentType, tasks)
                    ) { index ->
                        val task = tasks[index]
                        // Each tap builds its action with the current task and invokes it straight
                        // away.
                        TaskItemCard(
                            task = task,
                            onClick = { CalendarNavigateToEditAction(onNavigateToEditTask)(task) },
                            onToggleComplete = { CalendarToggleTaskAction(viewModel, context)(task) },
                            is24HourFormat = state.is24HourFormat,
                            onDelete = { CalendarDeleteTaskAction(viewModel, context)(task) }
                        )
                    }
                }
            }
        }
    }
}
