/*
 * Collects an hours-and-minutes delay for a task's reminder and passes both numbers to onConfirm.
 * The task and the 24-hour setting are loaded through the suspend getters inside a LaunchedEffect;
 * until they arrive, the card shows only the heading, the fields and the buttons. Every keystroke
 * passes through clampDigits, and text that is empty or can't be parsed is sent as 0.
 */
package com.dalvotec.app.ui.reschedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dalvotec.app.domain.model.Task
import java.time.format.DateTimeFormatter

/**
 * Card asking how long from now the reminder should fire again.
 * 0h 0min is not blocked here: the use case refuses it and the activity shows its message.
 */
@Composable
fun RescheduleContent(
    taskId: String,
    onConfirm: (hours: Int, minutes: Int) -> Unit,
    onCancel: () -> Unit,
    getTaskById: suspend () -> Task?,
    getIs24Hour: suspend () -> Boolean,
) {
    // Null until getTaskById returns, and it stays null if no task comes back, which hides the
    // title and due lines.
    var task by remember { mutableStateOf<Task?>(null) }
    var is24Hour by remember { mutableStateOf(false) }
    var hoursText by remember { mutableStateOf("0") }
    // The fields start at 0h 30min, so pressing Reschedule right away sends (0, 30).
    var minutesText by remember { mutableStateOf("30") }

    // Keyed on taskId, so a new id runs both loads again. They run in order, so the time format is
    // read after the task.
    LaunchedEffect(taskId) {
        task = getTaskById()
        is24Hour = getIs24Hour()
    }

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "Reschedule Reminder",
                style = MaterialTheme.typography.headlineSmall
            )

            task?.let { current ->
                Text(
                    text = current.title,
                    style = MaterialTheme.typography.titleMedium
                )
                val dueText = formatDue(current, is24Hour)
                if (dueText != null) {
                    Text(
                        text = dueText,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Hours are clamped to 0..23 and minutes to 0..59, so the longest delay this card
                // can send is 23h 59min.
                OutlinedTextField(
                    value = hoursText,
                    onValueChange = { hoursText = clampDigits(it, 23) },
                    label = { Text("Hours") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.weight(1f)
                )
                OutlinedTextField(
                    value = minutesText,
                    onValueChange = { minutesText = clampDigits(it, 59) },
                    label = { Text("Minutes") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.weight(1f)
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)
            ) {
                TextButton(onClick = onCancel) {
                    Text("Cancel")
                }
                Button(
                    onClick = {
                        onConfirm(hoursText.toIntOrNull() ?: 0, minutesText.toIntOrNull() ?: 0)
                    }
                ) {
                    Text("Reschedule")
                }
            }
        }
    }
}

/**
 * Keeps digits only and clamps the number to 0..max. An empty field stays empty so it can be
 * retyped; it counts as 0.
 */
private fun clampDigits(input: String, max: Int): String {
    // Non-digits are removed before two characters are taken, so "1a5" becomes "15". Two digits
    // can't overflow toInt. For hours, "75" clamps to "23", and "07" comes back as "7".
    val digits = input.filter { it.isDigit() }.take(2)
    if (digits.isEmpty()) return ""
    return digits.toInt().coerceIn(0, max).toString()
}

/**
 * Builds the due line from whichever of dueDate and scheduledTime are set, for example "Due Tue,
 * Mar 5 at 14:05" in 24-hour mode. It returns null when neither is set, and the caller then shows
 * nothing.
 */
private fun formatDue(task: Task, is24Hour: Boolean): String? {
    val timeText = task.scheduledTime?.format(
        DateTimeFormatter.ofPattern(if (is24Hour) "HH:mm" else "h:mm a")
    )
    val dateText = task.dueDate?.format(DateTimeFormatter.ofPattern("EEE, MMM d"))
    return when {
        dateText != null && timeText != null -> "Due $dateText at $timeText"
        dateText != null -> "Due $dateText"
        timeText != null -> "Due at $timeText"
        else -> null
    }
}
