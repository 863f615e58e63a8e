/*
 * Draws one calendar day as a centered column, with an uppercase short weekday name above the bold
 * day number. Both texts switch to onPrimary colors when the day is selected.
 */
package com.dalvotec.app.ui.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * The EEE pattern follows the default locale, so the weekday text changes with the device
 * language; in English, a Tuesday the fifth shows TUE above 5.
 */
@Composable
internal fun CalendarDayCell(date: LocalDate, isSelected: Boolean) {
    // Fills whatever size the parent allows, so the caller sets the cell dimensions.
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Day of week
        Text(
            text = date.format(DateTimeFormatter.ofPattern("EEE")).uppercase(),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            color = if (isSelected) MaterialTheme.colorScheme.onPrimary
                    else MaterialTheme.colorScheme.onSurfaceVariant
        )

        // A fixed 4dp gap separates the weekday row from the number row.
        Spacer(modifier = Modifier.height(4.dp))

        // Day number
        Text(
            text = date.dayOfMonth.toString(),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = if (isSelected) MaterialTheme.colorScheme.onPrimary
                    else MaterialTheme.colorScheme.onSurface
        )
    }
}
