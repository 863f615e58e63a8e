/*
 * Shows a fixed snackbar confirming a test notification was sent; the scope argument is unused,
 * and the call suspends until dismissed.
 */
package com.dalvotec.app.ui.settings

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

class TestNotificationSnackbar(private val snackbarHostState: SnackbarHostState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar("Test notification sent! Check your notification bar.")
    }
}
