package com.dalvotec.app.domain.recurrence

import com.dalvotec.app.domain.model.RecurrenceFrequency
import com.dalvotec.app.domain.model.RecurrenceSeries
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RecurrenceCalculatorTest {
    private fun series(frequency: RecurrenceFrequency, interval: Int = 1, days: List<Int> = emptyList(),
                       dayOfMonth: Int? = null, endDate: LocalDate? = null, start: LocalDate = LocalDate.of(2024, 1, 1)) =
        RecurrenceSeries("s", frequency, interval, days, dayOfMonth, start, endDate, "T")

    private fun next(s: RecurrenceSeries, y: Int, m: Int, d: Int) =
        RecurrenceCalculator.calculateNextOccurrenceDate(s, LocalDate.of(y, m, d))

    @Test
    fun weeklyWrapsMonthlyClampsAndEndDateStops() {
        // Mondays and Wednesdays: Mon 10 Mar 2025 -> Wed 12; Wed 12 -> next week's Mon 17.
        val monWed = series(RecurrenceFrequency.WEEKLY, days = listOf(3, 1))
        assertEquals(LocalDate.of(2025, 3, 12), next(monWed, 2025, 3, 10))
        assertEquals(LocalDate.of(2025, 3, 17), next(monWed, 2025, 3, 12))
        // Every second week: Fri 14 Mar -> Mon 24 Mar.
        assertEquals(LocalDate.of(2025, 3, 24), next(monWed.copy(interval = 2), 2025, 3, 14))

        // Day 31 is clamped to February's length, and March gets its 31st again.
        val on31st = series(RecurrenceFrequency.MONTHLY, dayOfMonth = 31)
        assertEquals(LocalDate.of(2025, 2, 28), next(on31st, 2025, 1, 31))
        assertEquals(LocalDate.of(2024, 2, 29), next(on31st, 2024, 1, 31))
        assertEquals(LocalDate.of(2025, 3, 31), next(on31st, 2025, 2, 28))
        // With no fixed day, the start day is kept the same way after a short month.
        val fromJan31st = series(RecurrenceFrequency.MONTHLY, start = LocalDate.of(2025, 1, 31))
        assertEquals(LocalDate.of(2025, 3, 31), next(fromJan31st, 2025, 2, 28))

        // The end date is the last possible occurrence.
        val untilTwelfth = series(RecurrenceFrequency.DAILY, endDate = LocalDate.of(2025, 3, 12))
        assertEquals(LocalDate.of(2025, 3, 12), next(untilTwelfth, 2025, 3, 11))
        assertNull(next(untilTwelfth, 2025, 3, 12))
    }
}
