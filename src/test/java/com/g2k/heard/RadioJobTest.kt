/*
 * Plays a station through the Radio tab and the mini player under Robolectric. The test registers
 * fake media for every stream and starts the playback service itself, the part the system would
 * do. It then checks RadioPlayer's state, the mini player and its saved preference through play,
 * pause and resume, across a relaunch, and after stop, which must clear all three.
 */
package com.g2k.heard

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.g2k.heard.data.HardcodedData
import com.g2k.heard.services.HeardPlaybackService
import com.g2k.heard.services.RadioPlayer
import com.g2k.heard.stubs.HeardRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(HeardRunner::class)
class RadioJobTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val miniPlayerShown get() = rule.onAllNodesWithContentDescription("Stop radio").fetchSemanticsNodes().isNotEmpty()
    private val miniPlayerPref get() =
        appContext.getSharedPreferences("heard_radio", Context.MODE_PRIVATE).getBoolean("mini_player_visible", false)

    private fun tap(description: String) = rule.onNodeWithContentDescription(description).performClick()

    @Test
    fun playPauseResumeAndStopAStationWithTheMiniPlayer() {
        // Each stream URL gets fake media lasting 3,600,000 ms, one hour, with a preparation delay
        // of 0. The shadow player can then prepare any station straight away.
        HardcodedData.radioStations.forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.streamUrl), ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        }
        val wizs = HardcodedData.radioStations.first { it.callSign == "WIZS" }
        var scenario = launchAfterOnboarding()
        rule.waitForText("Radio")
        rule.onNodeWithText("Radio").performClick()
        rule.waitForText("Local Radio")
        tap("Play WIZS")
        // The system's part: the started service is created, then the bind callback plays the parked station.
        val started = shadowOf(appContext as Application).nextStartedService
        assertEquals(HeardPlaybackService::class.java.name, started.component?.className)
        Robolectric.buildService(HeardPlaybackService::class.java, started).create()
        idleUntil("WIZS playing") { RadioPlayer.isPlaying.value }
        assertEquals(wizs, RadioPlayer.currentStation.value)
        assertTrue(miniPlayerShown)
        assertTrue(miniPlayerPref)

        // Pausing uses the row's "Pause" button, and resuming uses the mini player's "Resume
        // radio" button. A tap needs exactly one matching node, so these row and mini player
        // descriptions must differ.
        tap("Pause")
        idleUntil("paused") { !RadioPlayer.isPlaying.value }
        rule.onNodeWithContentDescription("Resume radio").assertExists()
        tap("Resume radio")
        idleUntil("resumed") { RadioPlayer.isPlaying.value }
        rule.onNodeWithContentDescription("Pause").assertExists()

        // A later launch keeps the mini player; tapping it from the feed opens the Radio tab.
        scenario.close()
        // The relaunch opens on the feed, which the wait for "Gov" and the absence of "Local
        // Radio" confirm. The mini player must still show because its preference stayed true.
        scenario = launchAfterOnboarding()
        rule.waitForText("Gov")
        rule.onAllNodesWithText("Local Radio").assertCountEquals(0)
        assertTrue(miniPlayerShown)
        rule.onAllNodesWithText(wizs.name).onFirst().performClick()
        rule.waitForText("Local Radio")

        // This is the row's own "Stop", which is distinct from the mini player's "Stop radio" that
        // miniPlayerShown looks for.
        tap("Stop")
        rule.waitUntil(5_000) { !miniPlayerShown }
        assertNull(RadioPlayer.currentStation.value)
        assertFalse(RadioPlayer.isPlaying.value)
        assertFalse(miniPlayerPref)
        scenario.close()
    }
}
