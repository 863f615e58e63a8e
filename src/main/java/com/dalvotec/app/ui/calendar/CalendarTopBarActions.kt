/*
 * Adds a top bar icon button that opens the platform date picker on the currently selected date
 * and reports the picked date to the view model.
 */
package com.dalvotec.app.ui.calendar

import android.app.DatePickerDialog
import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import java.time.LocalDate

@Composable
internal fun RowScope.CalendarTopBarActions(
    context: Context,
    uiState: State<CalendarUiState>,
    viewModel: CalendarViewModel
) {
    // The state is read when the button is clicked, so the picker starts on the latest selection.
    // Months convert between one-based and zero-based: March is 3 here and 2 in the dialog.
    IconButton(
        onClick = {
            val currentDate = uiState.value.selectedDate
            // DatePickerDialog months are zero-based
            DatePickerDialog(
                context,
                { _, year, month, dayOfMonth ->
                    viewModel.onDateSelected(LocalDate.of(year, month + 1, dayOfMonth))
                },
                currentDate.year,
                currentDate.monthValue - 1,
                currentDate.dayOfMonth
            ).show()
        }
    ) { Icon(Icons.Default.DateRange, contentDescription = "Pick Month") }
}
