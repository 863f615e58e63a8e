/*
 * A no-argument callback that hands its stored date to the view model's onDateSelected when
 * invoked.
 */
package com.dalvotec.app.ui.calendar

import java.time.LocalDate

import kotlin.Unit

internal class CalendarDateSelectAction(
    private val viewModel: CalendarViewModel,
    private val date: LocalDate
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.onDateSelected(date)
    }
}
