package com.g2k.heard.ui

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.g2k.heard.MainActivity
import com.g2k.heard.appContext
import com.g2k.heard.pickPaper
import com.g2k.heard.services.HistoryStore
import com.g2k.heard.stubs.HeardRunner
import com.g2k.heard.waitForFeed
import com.g2k.heard.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(HeardRunner::class)
class SearchJobTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // Opens a listed article and checks its page shows it, then goes back.
    private fun openAndReturn(title: String) {
        rule.onNodeWithText(title).performClick()
        rule.onNodeWithText("Article not found.").assertDoesNotExist()
        rule.onNodeWithText(title).assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
    }

    @Test
    fun readerSearchesTheArchiveRecallsThisDayAndFindsTheirGovernment() {
        rule.pickPaper("The Daily Dispatch")
        rule.waitForFeed()

        // On This Day: an earlier year's article from today's date, on the feed, opens.
        rule.waitUntil(60_000) { HistoryStore.onThisDayArticle.value != null }
        val otd = HistoryStore.onThisDayArticle.value!!
        assertTrue(otd.title, otd.title.matches(Regex("Henderson \\d{4}: Downtown celebrates the season")))
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(otd.title))
        openAndReturn(otd.title)

        // Search (the Sanford Herald's archive): a year from Browse by Year, whose results are still
        // there after one is opened, then words in any year: a first page of 50, and Load more brings
        // the rest, which open too.
        rule.onNodeWithText("Search").performClick()
        rule.onNodeWithText("2015").performScrollTo().performClick()
        val parade = "Sanford 2015: Downtown holiday parade draws a record crowd"
        rule.waitForText(parade)
        rule.onNodeWithText("4 results").assertExists()
        openAndReturn(parade)
        rule.onNodeWithText(parade).assertExists()
        rule.onNodeWithText("2015").performClick()
        rule.onNodeWithText("Any Year").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Sanford")
        rule.onNode(hasText("Search") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        rule.waitForText("50 results")
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Load more"))
        rule.onNodeWithText("Load more").performClick()
        rule.waitForText("58 results")
        val budget = "Sanford 2012: Commissioners adopt the county budget"
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(budget))
        openAndReturn(budget)

        // Government: my county comes first, and a row opens its meetings' video page.
        rule.onNodeWithText("Gov").performClick()
        rule.onNode(hasScrollToNodeAction()).onChildAt(1).assertTextEquals("Vance County · Your county")
        rule.onNodeWithText("Henderson City Council").performClick()
        val video = shadowOf(appContext as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertEquals("https://www.youtube.com/@CityofHenderson-NC", video.dataString)
    }
}
