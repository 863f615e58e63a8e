/*
 * Lays out the settings section for the default advance alert of new tasks as a title, a caption
 * and one row of three filter chips. A chip counts as selected when its reminder's minutesBefore
 * equals the stored default. A tap hands those minutes to the view model, which owns the state.
 */
package com.dalvotec.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalvotec.app.domain.model.AdvanceReminder

/**
 * Called from a ColumnScope as NewTaskDefaultsContent(uiState, viewModel)(this). It reads
 * uiState.value during composition, so any change to the settings state recomposes this content.
 */
class NewTaskDefaultsContent(
    private val uiState: State<SettingsUiState>,
    private val viewModel: SettingsViewModel
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The passed ColumnScope is not used; this Column adds its own 16dp padding and 10dp gaps
        // inside the caller's layout.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                "Defaults for New Tasks",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "Default Advance Alert",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The chips share one full-width row with 6dp gaps, top-aligned so chips of differing
            // height line up at their top edges.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only these three options are offered; a stored default matching none of their
                // minutes leaves every chip unselected, and clicking the already selected chip
                // just sets the same value again.
                listOf(
                    AdvanceReminder.AT_TIME to "At time",
                    AdvanceReminder.MINUTES_10 to "10m before",
                    AdvanceReminder.MINUTES_30 to "30m before",
                ).forEach { (reminder, label) ->
                    FilterChip(
                        selected = uiState.value.defaultAdvanceReminderMinutes == reminder.minutesBefore,
                        onClick = {
                            viewModel.setDefaultAdvanceReminderMinutes(reminder.minutesBefore)
                        },
                        label = { Text(label) },
                    )
                }
            }
        }
    }
}
