/*
 * Renders a settings card that switches the daily review notification on or off and, while it is
 * on, shows the alert time and lets the user change it with the platform time picker. The
 * composable reads SettingsUiState through the held State, and every change goes to
 * SettingsViewModel along with the stored Context. The card shows new values only after the view
 * model updates that state. Content is an extension on ColumnScope, so it can only be called
 * inside a Column's content.
 */
package com.dalvotec.app.ui.settings

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalTime
import java.time.format.DateTimeFormatter

internal class DailyReviewCardContent(
    private val uiState: State<SettingsUiState>,
    private val viewModel: SettingsViewModel,
    private val context: Context,
) {
    @Composable
    fun ColumnScope.Content() {
        // Reading uiState.value during composition subscribes this card to the state, so it
        // recomposes whenever the settings change.
        val settingsState = uiState.value
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.NotificationsActive, null, tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text("Daily Review Notification", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        Text("Evening summary of unfinished tasks", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                // The switch is controlled: it shows dailyReviewEnabled and only moves once
                // setDailyReviewEnabled has updated the state.
                Switch(checked = settingsState.dailyReviewEnabled, onCheckedChange = { viewModel.setDailyReviewEnabled(context, it) })
            }
            if (settingsState.dailyReviewEnabled) {
                // LocalTime.of throws DateTimeException if the hour is outside 0..23 or the minute
                // is outside 0..59, so the state must keep those ranges.
                val dailyReviewTime = LocalTime.of(settingsState.dailyReviewHour, settingsState.dailyReviewMinute)
                // For example, hour 19 and minute 5 render as "19:05" with HH:mm, or as "7:05"
                // plus a locale-dependent PM marker with h:mm a.
                val pattern = if (settingsState.is24HourFormat) "HH:mm" else "h:mm a"
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { 
                            // The dialog's initial values are read from uiState.value when the row
                            // is clicked, not from the captured settingsState, so it opens on the
                            // latest stored time.
                            TimePickerDialog(context, { _, hour, minute -> 
                                viewModel.setDailyReviewTime(context, hour, minute) 
                            }, uiState.value.dailyReviewHour, uiState.value.dailyReviewMinute, uiState.value.is24HourFormat).show() 
                        }, 
                    horizontalArrangement = Arrangement.SpaceBetween, 
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Review Alert Time", style = MaterialTheme.typography.bodyMedium)
                    Text(dailyReviewTime.format(DateTimeFormatter.ofPattern(pattern)), style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
