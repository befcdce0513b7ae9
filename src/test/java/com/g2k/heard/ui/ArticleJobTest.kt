/*
 * Takes one article through the reader screen, with the rule launching MainActivity. After a paper
 * is picked and the feed loads, it opens a known headline and checks that opening marks it read
 * and extends the streak. It then plays the article through text-to-speech to the end, shares it,
 * and opens its article and subscribe links. Finally it bookmarks the article and finds it under
 * Saved until the bookmark is removed. Started activities are read back from Robolectric's
 * application shadow, one per press.
 */
package com.g2k.heard.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.g2k.heard.MainActivity
import com.g2k.heard.appContext
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.idleUntil
import com.g2k.heard.pickPaper
import com.g2k.heard.services.ArticlePlayer
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.services.ReadStateStore
import com.g2k.heard.services.StreakStore
import com.g2k.heard.stubs.HeardRunner
import com.g2k.heard.waitForFeed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(HeardRunner::class)
class ArticleJobTest {
    /**
     * Unlike an empty rule, this launches MainActivity before each test.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val title = "Vance County Schools names new superintendent"
    /**
     * Each call takes the next recorded intent off the queue, so calls must follow the order of
     * the presses.
     */
    private fun nextStarted() = shadowOf(appContext as Application).nextStartedActivity
    /**
     * Pairing the action with the data string lets one assertEquals check both.
     */
    private fun nextViewed() = nextStarted().let { it.action to it.dataString }
    /**
     * The buttons can lie below the fold of the reader screen, so each is scrolled into view
     * first.
     */
    private fun press(label: String) = rule.onNodeWithText(label).performScrollTo().performClick()

    @Test
    fun readerReadsListensSharesAndSavesAnArticle() {
        rule.pickPaper("The Daily Dispatch")
        rule.waitForFeed()
        // first throws if no fetched article carries this title.
        val article = ArticleStore.allArticles.value.first { it.title == title }
        // The start counted today; with the last open moved to yesterday, opening the article must
        // count today again and extend the streak.
        rule.waitUntil { StreakStore.currentStreak.value == 1 }
        appContext.getSharedPreferences("heard_streak", Context.MODE_PRIVATE).edit()
            .putString("last_open_day", DateParseUtil.dayKey(System.currentTimeMillis() - 86_400_000L)).commit()

        // The feed is a scrolling list, so the row is brought in by scrolling the first such
        // container to the title before it is clicked.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(title))
        rule.onNodeWithText(title).performClick()
        rule.onNodeWithText(title).assertExists()
        rule.onNodeWithText("Sam Lee").assertExists()
        rule.onNodeWithText("The board chose a longtime principal", substring = true).assertExists()
        // Opening the article is enough to mark it read.
        assertTrue(ReadStateStore.isRead(article.id))
        // The open moved to yesterday plus this open today makes two days in a row.
        assertEquals(2, StreakStore.currentStreak.value)

        // Listening reads it sentence by sentence; the bar under the top bar follows to the end.
        rule.onNodeWithContentDescription("Listen").performClick()
        assertEquals(article.id, ArticlePlayer.currentArticle.value?.id)
        // Robolectric's engine never reports that it started, so the test gives the engine's answer.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // A progress of exactly 1f means the last sentence has been spoken; the bar then reports
        // 100 percent.
        idleUntil("the last sentence") { ArticlePlayer.progress.value == 1f }
        rule.onNodeWithContentDescription("Reading progress 100 percent").assertExists()
        rule.onNodeWithContentDescription("Stop listening").performClick()
        assertNull(ArticlePlayer.currentArticle.value)
        // Stopping clears the current article and stops the speech engine.
        assertTrue(tts.isStopped)

        press("Share")
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent in EXTRA_INTENT; this typed getParcelableExtra
        // overload needs API level 33 or later.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text is the failure message, and it must contain both the title and the link.
        assertTrue(text, title in text && article.articleURL in text)
        press("Read full article at Daily Dispatch")
        assertEquals(Intent.ACTION_VIEW to article.articleURL, nextViewed())
        // The previous press already took its intent, so this check sees only the subscribe link's
        // view intent.
        press("Subscribe to Daily Dispatch")
        assertEquals(Intent.ACTION_VIEW to Newspaper.DAILY_DISPATCH.subscribeURL, nextViewed())

        // Bookmarked, it is listed under More > Saved and opens from there; removed, Saved is empty.
        rule.onNodeWithContentDescription("Bookmark").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("More").performClick()
        rule.onNodeWithText("Saved").performClick()
        rule.onNodeWithText(title).performClick()
        rule.onNodeWithText("The board chose a longtime principal", substring = true).assertExists()
        rule.onNodeWithContentDescription("Remove bookmark").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        // Removing the bookmark inside Saved leaves the list empty on return, so its empty-state
        // text shows.
        rule.onNodeWithText("No saved articles yet").assertExists()
    }
}
