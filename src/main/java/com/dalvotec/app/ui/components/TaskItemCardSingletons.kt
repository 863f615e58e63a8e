/*
 * Holds one shared composable lambda that draws an 18dp delete icon tinted with the theme's
 * outline color at 70% opacity, so callers can pass this same instance as icon content.
 */
package com.dalvotec.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared delete icon content for task item cards.
object TaskItemCardSingletons {
    /**
     * Exposed as a plain static field without a getter; the theme color is read each time the
     * lambda runs inside a composition.
     */
    @JvmField
    val deleteTaskIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.DeleteOutline,
            contentDescription = "Delete task",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.outline.copy(alpha = 0.7f),
        )
    }
}
