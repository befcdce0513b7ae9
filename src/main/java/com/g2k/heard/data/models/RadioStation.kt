package com.g2k.heard.data.models

import androidx.compose.ui.graphics.Color

data class RadioStation(
    val id: String,
    val callSign: String,
    val frequency: String,
    val name: String,
    val format: String,
    val city: String,
    val county: String,
    val streamUrl: String,
    val websiteUrl: String,
    val colorValue: Long,
) {
    /** Same ARGB packing as LocalAd.accentColor and Newspaper.accentColor. */
    val accentColor: Color get() = Color(colorValue)
}
