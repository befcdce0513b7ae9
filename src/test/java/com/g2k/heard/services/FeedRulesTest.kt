package com.g2k.heard.services

import com.g2k.heard.data.models.ArticleSection
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.idleUntil
import com.g2k.heard.stubs.HeardRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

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
}
