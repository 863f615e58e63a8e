/*
 * Renders the due-date and scheduled-time rows of the add/edit task form from a shared State of
 * AddEditTaskUiState. Tapping a row opens a platform date or time picker seeded from the current
 * value or a default. The picked value goes to the view model's onDateSelected or onTimeSelected,
 * and the clear button sends null to the same method. Because uiState.value is read during
 * composition, the rows recompose whenever that State changes. Content must be called inside a
 * ColumnScope, and the two private label helpers need a RowScope so they can use weight.
 */
package com.dalvotec.app.ui.addedit

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Due date and scheduled time fields for add/edit task.
 */
internal class AddEditTaskDateTimeFields(
    private val context: Context,
    private val uiState: State<AddEditTaskUiState>,
    private val viewModel: AddEditTaskViewModel
) {
    /**
     * Lays out two clickable rows in a padded column spaced 12 dp apart; each row has an icon, a
     * label column and, only while its value is set, a clear button.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Date Row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Read at click time rather than at composition, so the dialog opens on
                        // the latest value; with no due date it starts on today.
                        val existing = uiState.value.dueDate ?: LocalDate.now()
                        // DatePickerDialog counts months from 0 while LocalDate counts from 1,
                        // hence the -1 going in and the +1 in the callback: March enters as 3 - 1
                        // = 2 and returns as 2 + 1 = 3.
                        DatePickerDialog(
                            context,
                            { _, year, month, dayOfMonth ->
                                viewModel.onDateSelected(LocalDate.of(year, month + 1, dayOfMonth))
                            },
                            existing.year,
                            existing.monthValue - 1,
                            existing.dayOfMonth
                        ).show()
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.CalendarToday,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(12.dp))
                DueDateColumn()
                // The clear button appears only when a date exists, and its null clears the date
                // through the same method the picker uses.
                if (uiState.value.dueDate != null) {
                    IconButton(onClick = { viewModel.onDateSelected(null) }) {
                        Icon(Icons.Default.Close, contentDescription = "Cancel date")
                    }
                }
            }

            // Time Row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // With no scheduled time, the picker opens at 12:00.
                        val existing = uiState.value.scheduledTime ?: LocalTime.of(12, 0)
                        // Hours run 0-23 in both TimePickerDialog and LocalTime, so no shift is
                        // needed; the last argument picks a 24-hour or AM/PM dial from the same
                        // flag that chooses the display pattern.
                        TimePickerDialog(
                            context,
                            { _, hour, minute ->
                                viewModel.onTimeSelected(LocalTime.of(hour, minute))
                            },
                            existing.hour,
                            existing.minute,
                            uiState.value.is24HourFormat
                        ).show()
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.Schedule,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(12.dp))
                ScheduledTimeColumn()
                if (uiState.value.scheduledTime != null) {
                    IconButton(onClick = { viewModel.onTimeSelected(null) }) {
                        Icon(Icons.Default.Close, contentDescription = "Cancel time")
                    }
                }
            }
        }
    }

    /**
     * weight(1f) gives this column the row's leftover width, which pushes the clear button to the
     * row's end.
     */
    @Composable
    private fun RowScope.DueDateColumn() {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Due Date",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The pattern prints the abbreviated weekday, abbreviated month, day and four-digit
            // year, with names taken from the default locale; a null date shows the fallback text.
            val displayText = uiState.value.dueDate?.let {
                it.format(DateTimeFormatter.ofPattern("EEE, MMM d, yyyy"))
            } ?: "No date set"
            Text(
                text = displayText,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium
            )
        }
    }

    /**
     * Mirrors DueDateColumn, but its pattern depends on the 24-hour flag.
     */
    @Composable
    private fun RowScope.ScheduledTimeColumn() {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Scheduled Time",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // For 14:05, "HH:mm" gives "14:05" and "h:mm a" gives "2:05 PM", so the text matches
            // the dial the picker opens with.
            val timeFormat = if (uiState.value.is24HourFormat) "HH:mm" else "h:mm a"
            val displayText = uiState.value.scheduledTime?.let {
                it.format(DateTimeFormatter.ofPattern(timeFormat))
            } ?: "No time set"
            Text(
                text = displayText,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
