package com.g2k.heard.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontFamily

private val MaterialDefaults = Typography()

/**
 * Material's default scale with serif headlines and large titles, the newspaper voice of
 * HeardType.masthead; body and label text keep the system sans-serif.
 */
val HeardTypography = Typography(
    headlineLarge = MaterialDefaults.headlineLarge.copy(fontFamily = FontFamily.Serif),
    headlineMedium = MaterialDefaults.headlineMedium.copy(fontFamily = FontFamily.Serif),
    headlineSmall = MaterialDefaults.headlineSmall.copy(fontFamily = FontFamily.Serif),
    titleLarge = MaterialDefaults.titleLarge.copy(fontFamily = FontFamily.Serif),
)
