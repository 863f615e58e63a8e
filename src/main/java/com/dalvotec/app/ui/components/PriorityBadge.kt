/*
 * Draws a small rounded label with the priority's display name, using one theme color per
 * priority: the text takes the full color and the background takes the same color at 15% alpha.
 */
package com.dalvotec.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalvotec.app.domain.model.Priority
import com.dalvotec.app.ui.theme.priorityHighColor
import com.dalvotec.app.ui.theme.priorityLowColor
import com.dalvotec.app.ui.theme.priorityNormalColor

@Composable
fun PriorityBadge(
    priority: Priority,
    modifier: Modifier = Modifier
) {
    // The `when` is used as an expression, so the compiler requires it to cover every Priority
    // value; the pair holds the background color first and the text color second.
    val colors = when (priority) {
        Priority.HIGH -> priorityHighColor.copy(alpha = 0.15f) to priorityHighColor
        Priority.NORMAL -> priorityNormalColor.copy(alpha = 0.15f) to priorityNormalColor
        Priority.LOW -> priorityLowColor.copy(alpha = 0.15f) to priorityLowColor
    }

    // The caller's modifier is applied first, and background comes before padding, so the tinted
    // fill covers the padded area.
    Box(
        modifier = modifier
            .background(colors.first, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The explicit fontSize overrides the size from labelMedium.
        Text(
            text = priority.displayName,
            color = colors.second,
            fontSize = 11.sp,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
