package com.g2k.heard.services

import android.os.Looper
import com.g2k.heard.appContext
import com.g2k.heard.data.models.ArticleSection
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.idleUntil
import com.g2k.heard.stubs.HeardRunner
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(HeardRunner::class)
class FeedRulesTest {
    @Test
    fun feedPagesFiltersAndBriefsFromTheFetchedFeeds() {
        idleUntil("the first refresh") { ArticleStore.allArticles.value.isNotEmpty() && !ArticleStore.isLoading.value }
        val all = ArticleStore.allArticles.value
        assertEquals(Newspaper.entries.toSet(), all.map { it.newspaper }.toSet())
        assertEquals(all.sortedByDescending { it.publishedDate }, all)
        // The refresh leaves the merged list in the cache for the next start.
        assertEquals(all.map { it.id }, ArticleCache.load()?.map { it.id })

        // A fresh cache is not fetched again on resume; a stale one is, and the feed refreshes every 15 minutes.
        val main = shadowOf(Looper.getMainLooper())
        ArticleStore.refreshIfStale()
        main.idle()
        assertFalse(ArticleStore.isLoading.value)
        val cacheFile = File(appContext.filesDir, "article_cache.json")
        cacheFile.setLastModified(System.currentTimeMillis() - 6 * 60_000L)
        ArticleStore.refreshIfStale()
        idleUntil("the stale refresh") { System.currentTimeMillis() - cacheFile.lastModified() < 60_000L }
        idleUntil("the refresh's end") { !ArticleStore.isLoading.value }
        // The same articles fetched again replace the old ones instead of doubling them.
        assertEquals(all.map { it.id }.toSet(), ArticleStore.allArticles.value.map { it.id }.toSet())
        assertEquals(all.size, ArticleStore.allArticles.value.size)
        main.idleFor(Duration.ofMinutes(15))
        assertTrue(ArticleStore.isLoading.value)
        idleUntil("the timed refresh") { !ArticleStore.isLoading.value }

        // Pages grow by 100 and stop at the last page.
        assertTrue(all.size in 101..299)
        assertEquals(100, ArticleStore.visibleArticles().size)
        ArticleStore.loadNextPage()
        assertEquals(minOf(200, all.size), ArticleStore.visibleArticles().size)
        ArticleStore.loadNextPage()
        ArticleStore.loadNextPage()
        assertEquals(all.size, ArticleStore.visibleArticles().size)

        ArticleStore.setSelectedPaper(Newspaper.DAILY_DISPATCH)
        assertEquals(0, ArticleStore.currentPage.value)
        assertTrue(ArticleStore.myArticles().all { it.newspaper == Newspaper.DAILY_DISPATCH })
        assertEquals(Newspaper.DAILY_DISPATCH, ArticleStore.heroArticle.value?.newspaper)
        // Today's articles make the briefing, one from each priority section first.
        val today = DateParseUtil.dayKey(System.currentTimeMillis())
        val briefing = ArticleStore.dailyBriefing.value
        assertTrue(briefing.isNotEmpty() && briefing.all { DateParseUtil.dayKey(it.publishedDate) == today })
        assertEquals(ArticleSection.LOCAL, briefing.first().section)

        ArticleStore.selectSection(ArticleSection.SPORTS)
        assertTrue(ArticleStore.visibleArticles().isNotEmpty())
        assertTrue(ArticleStore.visibleArticles().all { it.section == ArticleSection.SPORTS })
        val days = ArticleStore.articlesGroupedByDate().keys.toList()
        assertEquals(days.sortedDescending(), days)
    }

    @Test
    fun feedsAreToldApartAndEscapedHtmlLosesItsTags() {
        // An RSS feed with a feedburner element is still read as RSS.
        val rss = """<?xml version="1.0"?><rss version="2.0" xmlns:feedburner="http://rssnamespace.org/feedburner/ext/1.0">
            <channel><feedburner:info uri="dispatch"/><item><title>Council meets</title><link>https://example.com/a</link>
            <description>&lt;p&gt;The council met.&lt;/p&gt;</description></item></channel></rss>"""
        assertEquals("The council met.", RSSFeedService.parseFeed(rss, Newspaper.DAILY_DISPATCH).single().summary)
        // An Atom entry's HTML summary comes entity-escaped; its tags go as well.
        val atom = """<feed xmlns="http://www.w3.org/2005/Atom"><entry><title>Fair opens</title>
            <link href="https://example.com/b"/><summary type="html">&lt;p&gt;Rides and food&lt;/p&gt;</summary></entry></feed>"""
        assertEquals("Rides and food", RSSFeedService.parseFeed(atom, Newspaper.DAILY_DISPATCH).single().summary)
    }
}
