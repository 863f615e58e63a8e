/*
 * Shows every task under a search field and four chip rows that filter by status, priority and
 * category and choose a sort order. Each control sends its value to TasksViewModel, and the screen
 * redraws from the uiState it publishes, so the filtered and sorted list comes from the view model
 * rather than from this composable. Rows open the editor through onNavigateToEditTask and toggle
 * completion or delete through the view model.
 */
package com.dalvotec.app.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.domain.model.TaskStatus
import com.dalvotec.app.ui.components.ChoiceChips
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
    // Delegated, so each uiState read below sees the latest value, and any change recomposes the
    // screen.
    val uiState by viewModel.uiState.collectAsState()
    // Passed along with the task to the toggle and delete calls.
    val context = LocalContext.current

    Scaffold(
        topBar = { TopAppBar(title = { Text("Tasks") }) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // The search field and chip rows stay fixed above the list, which scrolls on its own.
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

                // A null option means no status filter and is labelled "All status"; the other
                // values show as "Open" and "Completed".
                ChoiceChips(
                    listOf(null, TaskStatus.OPEN, TaskStatus.COMPLETED), uiState.selectedStatusFilter,
                    { it?.name?.lowercase()?.replaceFirstChar(Char::uppercase) ?: "All status" },
                    viewModel::onStatusFilterChanged
                )
                ChoiceChips(
                    listOf(null) + Priority.entries, uiState.selectedPriorityFilter,
                    { it?.displayName ?: "Any priority" }, viewModel::onPriorityFilterChanged
                )
                // find returns null for the null option and for a selected id missing from
                // allCategories, so both show as "All categories".
                ChoiceChips(
                    listOf(null) + uiState.allCategories.map { it.id }, uiState.selectedCategoryId,
                    { id -> uiState.allCategories.find { it.id == id }?.name ?: "All categories" },
                    viewModel::onCategoryFilterChanged
                )
                // Every TaskSortOrder value gets a chip labelled with its displayName, and there
                // is no null option here.
                ChoiceChips(
                    TaskSortOrder.entries, uiState.sortOrder, { it.displayName },
                    viewModel::onSortOrderChanged, title = "Sort:"
                )
            }

            // The message waits for loading to end, so an empty list during loading shows an empty
            // LazyColumn instead of "No tasks found".
            if (uiState.tasks.isEmpty() && !uiState.isLoading) {
                Text(
                    text = "No tasks found",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(16.dp)
                )
            } else {
                // weight(1f) gives the list whatever height is left under the filters.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keying by task id keeps each row tied to its task when filtering or sorting
                    // reorders the list.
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
