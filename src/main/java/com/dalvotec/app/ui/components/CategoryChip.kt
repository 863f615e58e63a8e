/*
 * Renders a category as a small pill: a rounded, faintly tinted background holding a colored dot
 * followed by the category name, all derived from the category's one ARGB color. The caller's
 * modifier comes first in the chain, so any padding it adds sits outside the tinted area.
 */
package com.dalvotec.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalvotec.app.domain.model.Category

// ── Category Chip ─────────────────────────────────────────────────────────────

/**
 * Compact category label rendered as a color-dot + text chip.
 *
 * @param category The [Category] to render.
 * @param modifier [Modifier] applied to the chip container.
 */
@Composable
fun CategoryChip(
    category: Category,
    modifier: Modifier = Modifier
) {
    // Built once so the background tint, the dot and the label text always share the same hue.
    val categoryColor = Color(category.colorArgb)

    // Background is applied before padding so the 12% tint fills the padded area; swapping them
    // would leave the padding untinted.
    Row(
        modifier = modifier
            .background(
                color = categoryColor.copy(alpha = 0.12f),
                shape = RoundedCornerShape(12.dp)
            )
            .padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Color dot
        Box(
            modifier = Modifier
                .size(6.dp)
                .background(color = categoryColor, shape = CircleShape)
        )
        // Keeps a 5dp gap between the 6dp dot and the label.
        Spacer(modifier = Modifier.width(5.dp))
        // The explicit color and 11sp size override those from labelMedium, which supplies only
        // the remaining text styling.
        Text(
            text = category.name,
            color = categoryColor,
            fontSize = 11.sp,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
