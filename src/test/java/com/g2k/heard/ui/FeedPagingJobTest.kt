/*
 * Checks that the "All papers" feed opens on its first page and that scrolling the list down to
 * its oldest article loads exactly one more page. Picking a paper and waiting for the feed must
 * come before reading ArticleStore.
 */
package com.g2k.heard.ui

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import com.g2k.heard.MainActivity
import com.g2k.heard.pickPaper
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.stubs.HeardRunner
import com.g2k.heard.waitForFeed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HeardRunner::class)
class FeedPagingJobTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun footerBringsTheNextPage() {
        // The combined feed is picked so that the article list is large.
        rule.pickPaper("All papers")
        rule.waitForFeed()
        val all = ArticleStore.allArticles.value
        assertTrue(all.size > 100)
        // Pages count from zero, so no scrolling means only page 0 has loaded.
        assertEquals(0, ArticleStore.currentPage.value)
        // The oldest article is on the second page: only the footer coming into view brings it.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(all.last().title))
        // The page moved from 0 to 1, so one scroll to the end asked for one more page, not
        // several.
        assertEquals(1, ArticleStore.currentPage.value)
    }
}
