/*
 * Drives the app's shell in one UI test that starts after onboarding. It changes the paper in
 * Settings and checks both the store and the saved preference, then opens the privacy link as a
 * view intent. It then returns to the feed through Saved's empty state, and finally builds a
 * seven-day streak and dismisses its celebration. Screens are reached by tapping visible text,
 * while store state and shared preferences are read directly, so each step checks what the user
 * sees and what the app keeps.
 */
package com.g2k.heard

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.services.StreakStore
import com.g2k.heard.stubs.HeardRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(HeardRunner::class)
class ShellJobTest {
    /**
     * The rule is empty, so it launches no activity; the activity here comes from
     * launchAfterOnboarding.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Fails unless exactly one node shows this text.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    @Test
    fun settingsChangeThePaperTheStreakCelebratesAndSavedLeadsToTheFeed() {
        val scenario = launchAfterOnboarding()
        rule.waitForText("Gov")

        tap("More")
        tap("Settings")
        // The paper row can sit below the visible part of the settings list, so it is scrolled
        // into view before the click.
        rule.onNodeWithText("The Warren Record").performScrollTo().performClick()
        assertEquals(Newspaper.WARREN_RECORD, ArticleStore.myPaper.value)
        // The choice is stored under the enum constant's name, WARREN_RECORD, not under the title
        // shown on screen.
        val app = appContext.getSharedPreferences("heard_app", Context.MODE_PRIVATE)
        assertEquals("WARREN_RECORD", app.getString("selected_paper", null))
        rule.onNodeWithText("All papers").performScrollTo().performClick()
        // Choosing all papers clears the selection to null instead of storing a paper.
        assertNull(ArticleStore.myPaper.value)
        rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("Privacy Policy"))
        rule.onNodeWithText("Version").assertExists()
        tap("Privacy Policy")
        // Robolectric records started activities instead of running them, so the tapped link
        // appears as the next started intent.
        val browser = shadowOf(appContext as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://appmaker.example/heard#privacy", browser.dataString)
        rule.onNodeWithContentDescription("Back").performClick()
        // Feed is the tab last chosen; Saved's empty-state button still goes back to it.
        tap("Saved")
        tap("Browse the feed")
        rule.waitForText("Gov")
        // Matching text and selectability together picks the tab itself, not some other node that
        // shows the word Feed.
        rule.onNode(hasText("Feed") and isSelectable()).assertIsSelected()

        // Six more days in a row reach the 7-day milestone; the last open is moved back, not the clock.
        idleUntil("the start's open") { StreakStore.currentStreak.value == 1 }
        // Each pass moves the last open to yesterday (86,400,000 ms back) before recording, so
        // every call counts as a new consecutive day: 1 + 6 = 7.
        repeat(6) {
            appContext.getSharedPreferences("heard_streak", Context.MODE_PRIVATE).edit()
                .putString("last_open_day", DateParseUtil.dayKey(System.currentTimeMillis() - 86_400_000L)).commit()
            StreakStore.recordOpen()
        }
        rule.waitForText("7-day streak!")
        tap("Dismiss")
        // A count of zero, unlike a single-node lookup, holds when no node matches at all.
        rule.onAllNodesWithText("7-day streak!").assertCountEquals(0)
        assertFalse(StreakStore.showCelebration.value)
        scenario.close()
    }
}
