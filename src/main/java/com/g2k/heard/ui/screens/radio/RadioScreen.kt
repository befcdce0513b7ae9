/*
 * Draws the Radio tab as a lazy list: a heading, then one row per station from HardcodedData.
 * Play, pause/resume and stop all go straight to the shared RadioPlayer. The screen collects
 * RadioPlayer's current station, playing and buffering state, and only the row whose id matches
 * the current station shows the playing controls, so the player's state flows back into the list
 * as it changes.
 */
package com.g2k.heard.ui.screens.radio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.g2k.heard.data.HardcodedData
import com.g2k.heard.data.models.RadioStation
import com.g2k.heard.services.RadioPlayer
import com.g2k.heard.ui.theme.HeardBackground
import com.g2k.heard.ui.theme.HeardGold
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextPrimary
import com.g2k.heard.ui.theme.HeardTextSecondary
import com.g2k.heard.ui.theme.HeardType

/** The Radio tab: every local station, with play on each and pause/resume and stop on the current one. */
@Composable
fun RadioScreen() {
    // Collecting these flows recomposes the list whenever the player switches station, pauses or
    // starts and stops buffering.
    val currentStation by RadioPlayer.currentStation.collectAsState()
    val isPlaying by RadioPlayer.isPlaying.collectAsState()
    val isBuffering by RadioPlayer.isBuffering.collectAsState()

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(HeardBackground),
        verticalArrangement = Arrangement.spacedBy(1.dp),
    ) {
        item {
            Text("Local Radio", Modifier.padding(20.dp), color = HeardNavy, style = MaterialTheme.typography.headlineMedium)
        }
        // Rows are keyed by station id. A null current station leaves every row non-current, and a
        // non-current row always gets false for playing and buffering, even while another station
        // plays.
        items(HardcodedData.radioStations, key = { it.id }) { station ->
            val isCurrent = station.id == currentStation?.id
            RadioStationRow(station, isCurrent, isCurrent && isPlaying, isCurrent && isBuffering)
        }
    }
}

/**
 * The flags arrive already combined with isCurrent, so this row never needs to check the player
 * itself.
 */
@Composable
private fun RadioStationRow(station: RadioStation, isCurrent: Boolean, isPlaying: Boolean, isBuffering: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth().background(HeardSurface).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(station.callSign, color = station.accentColor, style = HeardType.radioCallLetters)
            Text(station.frequency, color = HeardTextSecondary, style = MaterialTheme.typography.bodySmall)
            Text(station.name, color = HeardTextPrimary, style = MaterialTheme.typography.titleMedium)
            Text("${station.format} · ${station.city}", color = HeardTextSecondary, style = MaterialTheme.typography.bodySmall)
            if (isBuffering) Text("Buffering…", color = HeardGold, style = MaterialTheme.typography.labelMedium)
        }
        // A non-current row offers only play. Calling RadioPlayer.play with this station switches
        // playback to it, whatever was current before.
        if (!isCurrent) {
            IconButton(onClick = { RadioPlayer.play(station) }) {
                Icon(Icons.Filled.PlayArrow, contentDescription = "Play ${station.callSign}", tint = HeardNavy)
            }
        } else {
            // The current row shows the wave indicator, a pause/resume toggle whose icon and
            // description follow isPlaying, and stop.
            RadioWaveIndicator(isPlaying = isPlaying, color = station.accentColor)
            IconButton(onClick = { RadioPlayer.togglePlayPause() }) {
                Icon(
                    if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isPlaying) "Pause" else "Resume",
                    tint = HeardNavy,
                )
            }
            IconButton(onClick = { RadioPlayer.stop() }) {
                Icon(Icons.Filled.Stop, contentDescription = "Stop", tint = HeardNavy)
            }
        }
    }
}
