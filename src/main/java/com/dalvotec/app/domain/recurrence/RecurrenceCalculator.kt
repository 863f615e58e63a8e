/*
 * Works out the next date a recurring series falls on after a given date, using one rule per
 * frequency, and returns null when that date is past the series' end date.
 */
package com.dalvotec.app.domain.recurrence

import com.dalvotec.app.domain.model.RecurrenceFrequency
import com.dalvotec.app.domain.model.RecurrenceSeries
import java.time.LocalDate

object RecurrenceCalculator {

    fun calculateNextOccurrenceDate(series: RecurrenceSeries, currentDate: LocalDate): LocalDate? {
        // Zero or negative intervals count as 1.
        val interval = series.interval.coerceAtLeast(1)
        val candidate = when (series.frequency) {
            RecurrenceFrequency.DAILY ->
                currentDate.plusDays(interval.toLong())
            RecurrenceFrequency.WEEKDAYS -> {
                // Days use java.time numbering, Monday 1 to Sunday 7; when none are selected,
                // Monday to Friday is used.
                val days = series.selectedDaysOfWeek.ifEmpty { listOf(1, 2, 3, 4, 5) }
                var next = currentDate.plusDays(1)
                var safety = 0
                // The counter caps the scan at 14 extra days.
                while (next.dayOfWeek.value !in days && safety < 14) {
                    next = next.plusDays(1)
                    safety += 1
                }
                next
            }
            RecurrenceFrequency.WEEKLY -> {
                val days = series.selectedDaysOfWeek.sorted()
                if (days.isEmpty()) {
                    currentDate.plusWeeks(interval.toLong())
                } else {
                    val currentDay = currentDate.dayOfWeek.value
                    val nextInWeek = days.firstOrNull { it > currentDay }
                    if (nextInWeek != null) {
                        currentDate.plusDays((nextInWeek - currentDay).toLong())
                    } else {
                        val firstNext = days.first()
                        val base = currentDate.plusWeeks(interval.toLong())
                        // A zero or negative diff steps back to the first selected day; e.g.
                        // Thursday (4) with days [1,2] and interval 1 gives next week's Monday.
                        val diff = firstNext - base.dayOfWeek.value
                        base.plusDays(diff.toLong())
                    }
                }
            }
            RecurrenceFrequency.MONTHLY -> {
                val base = currentDate.plusMonths(interval.toLong())
                // Without a fixed day the start day is kept, so a clamped month does not move it.
                val day = series.dayOfMonth ?: series.startDate.dayOfMonth
                val maxDay = base.lengthOfMonth()
                // E.g. day 31 landing in April is clamped to April 30.
                base.withDayOfMonth(minOf(day, maxDay))
            }
        }
        val endDate = series.endDate
        // A candidate on the end date itself is kept.
        return if (endDate != null && candidate.isAfter(endDate)) null else candidate
    }
}
