/*
 * Holds one local ad's text, optional tap link and packed ARGB accent color.
 */
package com.g2k.heard.data.models

import androidx.compose.ui.graphics.Color

data class LocalAd(
    val id: String,
    val title: String,
    val businessName: String,
    val body: String,
    val tapURL: String?,
    val accentColorValue: Long,
) {
    val accentColor: Color get() = Color(accentColorValue)
}
