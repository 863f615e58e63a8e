/*
 * Picks the light or dark Material 3 colour scheme from an AppTheme setting and supplies it to the
 * composables inside, alongside three fixed priority colours.
 */
package com.dalvotec.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.dalvotec.app.domain.repository.AppTheme

// Priority colours, used by PriorityBadge for both the text and its tinted background.
val priorityHighColor = Color(0xFFD32F2F)
val priorityNormalColor = Color(0xFF1E88E5)
val priorityLowColor = Color(0xFF43A047)

/**
 * Only the listed roles are set; lightColorScheme supplies its defaults for every other role.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF1565C0),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD4E3FF),
    onPrimaryContainer = Color(0xFF001C3A),
    secondary = Color(0xFF00897B),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFB2DFDB),
    onSecondaryContainer = Color(0xFF00201C),
    error = Color(0xFFB3261E),
    onError = Color.White,
)

/**
 * Same roles as LightColors, with darkColorScheme filling in the rest.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFA5C8FF),
    onPrimary = Color(0xFF00315F),
    primaryContainer = Color(0xFF004786),
    onPrimaryContainer = Color(0xFFD4E3FF),
    secondary = Color(0xFF80CBC4),
    onSecondary = Color(0xFF003731),
    secondaryContainer = Color(0xFF005048),
    onSecondaryContainer = Color(0xFFB2DFDB),
    error = Color(0xFFF2B8B5),
    onError = Color(0xFF601410),
)

/**
 * App theme. SYSTEM follows the device's dark mode setting; LIGHT and DARK force one scheme.
 */
@Composable
fun DalvoTecTheme(
    appTheme: AppTheme = AppTheme.SYSTEM,
    content: @Composable () -> Unit
) {
    // isSystemInDarkTheme is only read for SYSTEM, so LIGHT and DARK ignore the device setting.
    val darkTheme = when (appTheme) {
        AppTheme.SYSTEM -> isSystemInDarkTheme()
        AppTheme.LIGHT -> false
        AppTheme.DARK -> true
    }

    // Content reads the chosen scheme through MaterialTheme.colorScheme, while typography and
    // shapes keep Material defaults.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}
