/*
 * Shows each review task from DailyReviewViewModel as a card with four actions: complete, move to
 * tomorrow, reschedule to a picked date, or keep pending. Each action calls the matching
 * view-model method. All state comes from uiState through collectAsState, and the screen keeps
 * none of its own. The "All caught up" message replaces the list only when the state is empty and
 * loading has finished; otherwise the list is drawn, even while loading.
 */
package com.dalvotec.app.ui.review

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun DailyReviewScreen(
    viewModel: DailyReviewViewModel,
    onNavigateBack: () -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    // This context goes to the complete, tomorrow and reschedule calls, and it hosts the
    // DatePickerDialog.
    val context = LocalContext.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Daily Review") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { paddingValues ->
        if (uiState.isEmpty && !uiState.isLoading) {
            // Reached only when isEmpty is true and isLoading is false. While loading, the list
            // branch runs with whatever reviewTasks holds.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("All caught up!", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                    Text(
                        "No overdue or due-today tasks.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keyed by task id, so each card stays tied to its own task when reviewTasks
                // changes.
                items(uiState.reviewTasks, key = { it.id }) { task ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(task.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                            // Review tasks are overdue or due today, so a due date is expected.
                            Text(
                                task.dueDate?.format(DateTimeFormatter.ofPattern("EEE, MMM d")) ?: "No date",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            // FlowRow wraps the four buttons onto a second line on narrow screens.
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                TextButton(onClick = { viewModel.markComplete(context, task.id) }) { Text("Complete") }
                                TextButton(onClick = { viewModel.moveToTomorrow(context, task.id) }) { Text("Tomorrow") }
                                // Only a picked date reaches rescheduleToDate, and cancelling the
                                // picker calls nothing. For example, picking 5 March arrives as
                                // month 2 and becomes LocalDate.of(year, 3, 5).
                                TextButton(
                                    onClick = {
                                        // DatePickerDialog months are zero-based; the picker opens on today.
                                        val today = LocalDate.now()
                                        DatePickerDialog(
                                            context,
                                            { _, year, month, dayOfMonth ->
                                                viewModel.rescheduleToDate(context, task.id, LocalDate.of(year, month + 1, dayOfMonth))
                                            },
                                            today.year,
                                            today.monthValue - 1,
                                            today.dayOfMonth
                                        ).show()
                                    }
                                ) { Text("Reschedule") }
                                // Keep is the one action that passes no context to the view model.
                                TextButton(onClick = { viewModel.keepPending(task.id) }) { Text("Keep") }
                            }
                        }
                    }
                }
            }
        }
    }
}
