/*
 * Builds the app's light and dark Material 3 colour schemes from the brand palette and wraps
 * content in MaterialTheme with one of them. HeardTheme picks the scheme from the darkTheme flag,
 * which defaults to the system setting. Outside preview it then tints the window's status bar to
 * that scheme's background and sets the icon contrast to match.
 */
package com.g2k.heard.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Navy is primary with white content on it, and gold is secondary.
 */
private val HeardLightColorScheme = lightColorScheme(
    primary = HeardNavy,
    onPrimary = HeardSurface,
    primaryContainer = HeardNavyLight,
    onPrimaryContainer = HeardSurface,
    secondary = HeardGold,
    onSecondary = HeardNavy,
    secondaryContainer = HeardGoldLight,
    onSecondaryContainer = HeardNavy,
    tertiary = SectionLocal,
    background = HeardBackground,
    onBackground = HeardTextPrimary,
    surface = HeardSurface,
    onSurface = HeardTextPrimary,
    surfaceVariant = HeardSurfaceVariant,
    onSurfaceVariant = HeardTextSecondary,
    outline = HeardTextTertiary,
)

/**
 * Roles swap in dark mode: gold becomes primary with navy content on it, while the containers stay
 * navy-light.
 */
private val HeardDarkColorScheme = darkColorScheme(
    primary = HeardGold,
    onPrimary = HeardNavy,
    primaryContainer = HeardNavyLight,
    onPrimaryContainer = HeardSurface,
    secondary = HeardGoldLight,
    onSecondary = HeardNavy,
    secondaryContainer = HeardNavyLight,
    onSecondaryContainer = HeardGoldLight,
    tertiary = SectionLocal,
    background = HeardBackgroundDark,
    onBackground = HeardTextPrimaryDark,
    surface = HeardSurfaceDark,
    onSurface = HeardTextPrimaryDark,
    surfaceVariant = HeardSurfaceVariantDark,
    onSurfaceVariant = HeardTextSecondaryDark,
    outline = HeardTextTertiary,
)

@Composable
fun HeardTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colorScheme = if (darkTheme) HeardDarkColorScheme else HeardLightColorScheme

    // Match the system status bar to the app's background colour.
    val view = LocalView.current
    // Edit mode has no real Activity window, so the status bar work is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bar follows later theme
        // changes.
        SideEffect {
            // This cast throws if the view's context is not itself an Activity.
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            // A true value requests dark icons, so darkTheme=false gives dark glyphs on the
            // off-white background.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = HeardTypography,
        content = content,
    )
}
