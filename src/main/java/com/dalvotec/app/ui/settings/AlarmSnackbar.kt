/*
 * Shows a fixed snackbar saying an alarm rings in five seconds; the scope argument is unused, and
 * the call suspends until dismissed.
 */
package com.dalvotec.app.ui.settings

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

class AlarmSnackbar(private val snackbarHostState: SnackbarHostState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar("Alarm set for 5s from now. Lock or wait to see it ring!")
    }
}
