package com.dalvotec.app.ui.tasks

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.ui.components.TaskItemCard

/**
 * All tasks, with search, status/priority/category filters and a sort order.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TasksScreen(
    viewModel: TasksViewModel,
    onNavigateToEditTask: (String) -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    Scaffold(
        topBar = { TopAppBar(title = { Text("Tasks") }) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                OutlinedTextField(
                    value = uiState.searchQuery,
                    onValueChange = viewModel::onSearchQueryChanged,
                    label = { Text("Search tasks") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                // Status
                ChipRow {
                    FilterChip(
                        selected = uiState.selectedStatusFilter == null,
                        onClick = { viewModel.onStatusFilterChanged(null) },
                        label = { Text("All status") }
                    )
                    FilterChip(
                        selected = uiState.selectedStatusFilter == TaskStatus.OPEN,
                        onClick = { viewModel.onStatusFilterChanged(TaskStatus.OPEN) },
                        label = { Text("Open") }
                    )
                    FilterChip(
                        selected = uiState.selectedStatusFilter == TaskStatus.COMPLETED,
                        onClick = { viewModel.onStatusFilterChanged(TaskStatus.COMPLETED) },
                        label = { Text("Completed") }
                    )
                }

                // Priority
                ChipRow {
                    FilterChip(
                        selected = uiState.selectedPriorityFilter == null,
                        onClick = { viewModel.onPriorityFilterChanged(null) },
                        label = { Text("Any priority") }
                    )
                    Priority.entries.forEach { priority ->
                        FilterChip(
                            selected = uiState.selectedPriorityFilter == priority,
                            onClick = { viewModel.onPriorityFilterChanged(priority) },
                            label = { Text(priority.displayName) }
                        )
                    }
                }

                // Category
                ChipRow {
                    FilterChip(
                        selected = uiState.selectedCategoryId == null,
                        onClick = { viewModel.onCategoryFilterChanged(null) },
                        label = { Text("All categories") }
                    )
                    uiState.allCategories.forEach { category ->
                        FilterChip(
                            selected = uiState.selectedCategoryId == category.id,
                            onClick = { viewModel.onCategoryFilterChanged(category.id) },
                            label = { Text(category.name) }
                        )
                    }
                }

                // Sort
                ChipRow {
                    Text(
                        text = "Sort:",
                        style = MaterialTheme.typography.labelLarge
                    )
                    TaskSortOrder.entries.forEach { order ->
                        FilterChip(
                            selected = uiState.sortOrder == order,
                            onClick = { viewModel.onSortOrderChanged(order) },
                            label = { Text(order.displayName) }
                        )
                    }
                }
            }

            if (uiState.tasks.isEmpty() && !uiState.isLoading) {
                Text(
                    text = "No tasks found",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(16.dp)
                )
            } else {
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(uiState.tasks, key = { it.id }) { task ->
                        TaskItemCard(
                            task = task,
                            onClick = { onNavigateToEditTask(task.id) },
                            onToggleComplete = { viewModel.toggleTaskCompletion(context, task) },
                            is24HourFormat = uiState.is24HourFormat,
                            onDelete = { viewModel.deleteTask(context, task) }
                        )
                    }
                }
            }
        }
    }
}

/** A horizontally scrollable row of filter chips. */
@Composable
private fun ChipRow(content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}
