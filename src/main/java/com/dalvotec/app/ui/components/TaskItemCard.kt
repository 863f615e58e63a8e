/*
 * Renders one task as a card and keeps no state of its own. Every value shown is read from task at
 * each recomposition, and every action goes to a caller's callback. Completion changes how the
 * title looks, and is24HourFormat picks the pattern for the time.
 */
package com.dalvotec.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.time.format.DateTimeFormatter

import com.dalvotec.app.domain.model.Task

/**
 * One task row: checkbox, title, due date/time, category and priority, and an optional delete
 * button (shown only when [onDelete] is given).
 */
@Composable
fun TaskItemCard(
    task: Task,
    onClick: () -> Unit,
    onToggleComplete: () -> Unit,
    modifier: Modifier = Modifier,
    is24HourFormat: Boolean = false,
    onDelete: (() -> Unit)? = null
) {
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.padding(start = 4.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The new checked value is ignored. onToggleComplete decides the outcome, and the box
            // shows whatever task.isCompleted holds on the next recomposition.
            Checkbox(
                checked = task.isCompleted,
                onCheckedChange = { onToggleComplete() }
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Titles longer than two lines are cut with an ellipsis. A completed task is shown
                // struck through in the dimmer onSurfaceVariant colour.
                Text(
                    text = task.title,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    textDecoration = if (task.isCompleted) TextDecoration.LineThrough else null,
                    color = if (task.isCompleted) {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    }
                )
                // For example "Mar 5 · 2:05 PM"; either part is left out when it is not set.
                val timePattern = if (is24HourFormat) "HH:mm" else "h:mm a"
                // listOfNotNull drops the unset parts, so a task with only a date shows "Mar 5".
                // With neither part set, the joined text is empty and the Text below is skipped.
                // The month abbreviation follows the default locale.
                val dateTimeText = listOfNotNull(
                    task.dueDate?.format(DateTimeFormatter.ofPattern("MMM d")),
                    task.scheduledTime?.format(DateTimeFormatter.ofPattern(timePattern))
                ).joinToString(" · ")
                if (dateTimeText.isNotEmpty()) {
                    Text(
                        text = dateTimeText,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A task without a category shows only the priority badge.
                    task.category?.let { CategoryChip(it) }
                    PriorityBadge(task.priority)
                }
            }
            if (onDelete != null) {
                // onDelete is passed straight through as the button's click handler.
                IconButton(onClick = onDelete, content = TaskItemCardSingletons.deleteTaskIcon)
            }
        }
    }
}
