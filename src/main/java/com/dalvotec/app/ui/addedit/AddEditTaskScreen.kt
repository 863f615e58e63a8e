/*
 * Renders the task form from AddEditTaskViewModel's state flow. Each field forwards edits to a
 * view model handler, and the view model emits new state that recomposes the form. Date and time
 * inputs are delegated to AddEditTaskDateTimeFields, which gets the live State object instead of a
 * snapshot. Save only calls saveTask. The screen closes itself only when the emitted state reports
 * isSaved.
 */
package com.dalvotec.app.ui.addedit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dalvotec.app.ui.components.ChoiceChips
import com.dalvotec.app.domain.model.AdvanceReminder
import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.domain.model.RecurrenceFrequency

/**
 * Form for creating a new task or editing an existing one. Closes itself once the view model
 * reports the task as saved.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddEditTaskScreen(
    viewModel: AddEditTaskViewModel,
    onNavigateBack: () -> Unit
) {
    // Kept as State (not delegated) because AddEditTaskDateTimeFields reads it at click time.
    val uiState = viewModel.uiState.collectAsState()
    // Passed to the date-time fields and to saveTask.
    val context = LocalContext.current
    // Snapshot for this composition; click handlers that must see later values use uiState
    // instead.
    val state = uiState.value

    val isSaved = state.isSaved
    // Keyed on the flag, so onNavigateBack runs once when isSaved turns true and not again on
    // later recompositions while it stays true.
    LaunchedEffect(isSaved) {
        if (isSaved) onNavigateBack()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (state.isEditing) "Edit Task" else "New Task") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // Leaves without calling saveTask.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Validation lives in the view model; the field only shows titleError when it is set.
            OutlinedTextField(
                value = state.title,
                onValueChange = viewModel::onTitleChanged,
                label = { Text("Title") },
                isError = state.titleError != null,
                supportingText = if (state.titleError != null) {
                    { Text(state.titleError) }
                } else {
                    // Null removes the supporting-text slot entirely instead of leaving an empty
                    // line.
                    null
                },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )

            OutlinedTextField(
                value = state.notes,
                onValueChange = viewModel::onNotesChanged,
                label = { Text("Notes") },
                minLines = 3,
                modifier = Modifier.fillMaxWidth()
            )

            // Category
            SectionLabel("Category")
            // The label lambda accepts a null category and shows an empty name for it.
            ChoiceChips(state.allCategories, state.selectedCategory, { it?.name.orEmpty() }, viewModel::onCategorySelected)

            // Due date and scheduled time
            with(AddEditTaskDateTimeFields(context, uiState, viewModel)) { Content() }

            // Priority
            SectionLabel("Priority")
            // Offers every Priority in declaration order.
            ChoiceChips(Priority.entries, state.priority, { it.displayName }, viewModel::onPrioritySelected)

            // Reminder
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Reminder",
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f)
                )
                // The switch shows only the state's reminderEnabled value and changes only through
                // onReminderToggled.
                Switch(
                    checked = state.reminderEnabled,
                    onCheckedChange = viewModel::onReminderToggled
                )
            }

            // Advance alert
            SectionLabel("Advance alert")
            ChoiceChips(AdvanceReminder.entries, state.advanceReminder, { it.label }, viewModel::onAdvanceReminderSelected)

            // Repeat; null frequency means the task does not repeat.
            SectionLabel("Repeat")
            // Prepending null puts a "None" chip first; choosing it sends null, which means no
            // repeat.
            ChoiceChips(
                listOf(null) + RecurrenceFrequency.entries, state.recurrenceFrequency,
                { it?.displayName ?: "None" }, viewModel::onRecurrenceSelected
            )

            // Navigation waits for isSaved, so a save that fails validation keeps the form open.
            Button(
                onClick = { viewModel.saveTask(context) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Save Task")
            }
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
