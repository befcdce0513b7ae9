/*
 * Shows a radio banner row that plays the station on tap and sets the caller's shared flag to true
 * when dismissed.
 */
package com.g2k.heard.ui.screens.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.g2k.heard.data.models.RadioStation
import com.g2k.heard.services.RadioPlayer

@Composable
internal fun LazyItemScope.FeedScreenRadioItem(
    station: RadioStation,
    onRadioClick: () -> Unit,
    radioBannerDismissed: MutableState<Boolean>,
) = FeedRadioBanner(station, {
    // Playback is requested before the caller's onRadioClick runs.
    RadioPlayer.play(station)
    onRadioClick()
}, { radioBannerDismissed.value = true })
