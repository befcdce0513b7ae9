package com.g2k.heard.ui

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.g2k.heard.MainActivity
import com.g2k.heard.appContext
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.pickPaper
import com.g2k.heard.services.ArticleCache
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.services.HistoryStore
import com.g2k.heard.services.RadioPlayer
import com.g2k.heard.stubs.HeardRunner
import com.g2k.heard.waitForFeed
import com.g2k.heard.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(HeardRunner::class)
class FeedJobTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val list get() = rule.onAllNodes(hasScrollToNodeAction()).onFirst()
    private fun tap(text: String) {
        list.performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    @Test
    fun dailyDispatchReaderWorksThroughTheFeed() {
        // The feeds load while the reader chooses, so the feed's end, with the ad card, is first drawn
        // when the reader scrolls there (each drawing of the card takes the next ad in turn).
        rule.waitForFeed()
        rule.pickPaper("The Daily Dispatch")
        assertEquals(Newspaper.entries.toSet(), ArticleStore.allArticles.value.map { it.newspaper }.toSet())

        // The briefing holds today's local story (the hero, so not drawn twice), then On This Day,
        // then my paper's rows by day: today has two Daily Dispatch articles of the thirteen fetched.
        list.performScrollToNode(hasText("DAILY BRIEFING"))
        rule.onNodeWithText("Henderson City Council votes to repave Garnett Street").assertExists()
        rule.waitUntil(60_000) { HistoryStore.onThisDayArticle.value != null }
        list.performScrollToNode(hasText("ON THIS DAY"))
        rule.onNodeWithText(": Downtown celebrates the season", substring = true).assertExists()
        list.performScrollToNode(hasText("TODAY"))
        rule.onNodeWithText("2 articles").assertExists()

        list.performScrollToNode(hasText("You're all caught up"))
        tap("Visit")
        val ad = shadowOf(appContext as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, ad.action)
        assertEquals("https://northwind-local.example", ad.dataString)

        // An opened article's row is marked when the reader comes back.
        val title = "Vance County Schools names new superintendent"
        tap(title)
        rule.onNodeWithContentDescription("Back").performClick()
        list.performScrollToNode(hasText(title) and hasText("Read"))

        // The Sports chip leaves sports rows and no local one anywhere down the list.
        list.performScrollToNode(hasText("All"))
        rule.onNode(hasScrollToNodeAction() and hasAnyChild(hasText("All"))).performScrollToNode(hasText("Sports"))
        rule.onNodeWithText("Sports").performClick()
        list.performScrollToNode(hasText("Northern Vance girls basketball stays unbeaten") and hasText("SPORTS"))
        assertThrows(AssertionError::class.java) { list.performScrollToNode(hasText("LOCAL")) }
        list.performScrollToNode(hasText("All"))
        rule.onNodeWithText("All").performClick()

        // Pulling the top of the list down fetches the feeds again and saves them.
        list.performScrollToIndex(0)
        val saved = ArticleCache.lastCacheTime()
        list.performTouchInput { swipeDown() }
        rule.waitUntil(60_000) { ArticleCache.lastCacheTime() > saved }

        // The end of the feed leads to the other tabs.
        for ((link, screenText) in listOf("Search the archive" to "Browse by Year",
                "Local government" to "Vance County · Your county", "Listen to local radio" to "Local Radio")) {
            tap(link)
            rule.waitForText(screenText)
            rule.onNodeWithText("Feed").performClick()
        }

        // The banner plays my county's station and opens the Radio tab.
        list.performScrollToNode(hasContentDescription("Play WIZS"))
        rule.onNodeWithContentDescription("Play WIZS").performClick()
        assertEquals("WIZS", RadioPlayer.currentStation.value?.callSign)
        rule.waitForText("Local Radio")
    }
}
