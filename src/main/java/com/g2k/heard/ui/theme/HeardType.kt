package com.g2k.heard.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// ---------------------------------------------------------------------------
// Typography tokens
//
// Serif font (newspaper headline feel) for the masthead.
// System default font for UI labels and navigation, monospace for call letters.
// ---------------------------------------------------------------------------

/**
 * Typography aliases used in Compose UI that sit outside the MaterialTheme
 * scale. Import and use these in composables where fontFamily matters.
 *
 * System font families (FontFamily.Serif, FontFamily.Default and
 * FontFamily.Monospace) are used.
 */
object HeardType {

    /** "The Heard" wordmark — serif, extra bold, large */
    val masthead = TextStyle(
        fontSize   = 28.sp,
        fontWeight = FontWeight.ExtraBold,
        fontFamily = FontFamily.Serif,
        letterSpacing = (-0.5).sp,
    )

    /** Section kicker labels — small, widely spaced */
    val kicker = TextStyle(
        fontSize      = 11.sp,
        fontWeight    = FontWeight.SemiBold,
        fontFamily    = FontFamily.Default,
        letterSpacing = 1.5.sp,
    )

    /** Tab bar labels */
    val tabLabel = TextStyle(
        fontSize   = 10.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Default,
    )

    /** RadioView call letters */
    val radioCallLetters = TextStyle(
        fontSize   = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,  // technical feel for call letters
    )

    /** Streak counter badge */
    val streakBadge = TextStyle(
        fontSize   = 13.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
    )
}
