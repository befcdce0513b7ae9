/*
 * Checks the data layer's rules with fixed inputs: date parsing and day keys, section
 * classification, search URL building, RSS and Atom parsing including the fallback path, and
 * year-limited search. Each test calls the helpers on DateParseUtil, ArticleSection, Newspaper and
 * RSSFeedService directly. Expected times are built with millis, so the asserts compare epoch
 * milliseconds rather than text.
 */
package com.g2k.heard.data

import com.g2k.heard.data.models.Article
import com.g2k.heard.data.models.ArticleSection
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.services.RSSFeedService
import com.g2k.heard.stubs.HeardRunner
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HeardRunner::class)
class DataRulesTest {
    /**
     * Instant.parse takes ISO-8601 with a Z or an offset and throws on anything else.
     */
    private fun millis(iso: String) = Instant.parse(iso).toEpochMilli()

    @Test
    fun datesParseRssAndAtomFormsAndDayKeysSortAsDays() {
        // The weekday of a feed date may be wrong; the date itself counts.
        assertEquals(millis("2026-12-17T19:30:00Z"), DateParseUtil.parseDate("Wed, 17 Dec 2026 14:30:00 -0500"))
        // A GMT zone counts as offset zero, so 14:30 stays 14:30 in UTC.
        assertEquals(millis("2026-12-17T14:30:00Z"), DateParseUtil.parseDate("Thu, 17 Dec 2026 14:30:00 GMT"))
        assertEquals(millis("2026-12-17T14:30:00Z"), DateParseUtil.parseDate("2026-12-17T14:30:00Z"))
        // A -05:00 offset adds five hours on the way to UTC: 14:30 becomes 19:30.
        assertEquals(millis("2026-12-17T19:30:00Z"), DateParseUtil.parseDate("2026-12-17T14:30:00-05:00"))
        val before = System.currentTimeMillis()
        // An unreadable string throws nothing and yields a time no earlier than the moment taken
        // just before the call.
        assertTrue(DateParseUtil.parseDate("not a date") >= before)

        val dec9 = DateParseUtil.dayKey(millis("2026-12-09T12:00:00Z"))
        val dec10 = DateParseUtil.dayKey(millis("2026-12-10T12:00:00Z"))
        // Day keys are compared as plain strings, so their layout must make text order match
        // calendar order; the message prints both keys if it does not.
        assertTrue("$dec9 sorts before $dec10", dec9 < dec10)

        // The built articles differ only in publish time, which is what articleDate is checked
        // against.
        fun dated(time: Long) = Article("a", "t", "", "", "", time, null, "https://x/a", Newspaper.DAILY_DISPATCH)
        val now = System.currentTimeMillis()
        assertEquals("Today", DateParseUtil.articleDate(dated(now)))
        // One day (86,400,000 ms) back must read as Yesterday.
        assertEquals("Yesterday", DateParseUtil.articleDate(dated(now - 86_400_000L)))
    }

    @Test
    fun sectionsFollowUrlThenTitleThenAuthor() {
        // Defaults leave the title and author empty and the paper at DAILY_DISPATCH, so each case
        // below sets only the clue it tests.
        fun classify(url: String, title: String = "", author: String = "", paper: Newspaper = Newspaper.DAILY_DISPATCH) =
            ArticleSection.classify(url, title, author, paper)
        // The URL path decides first: a sports segment wins even though an opinion segment follows
        // it.
        assertEquals(ArticleSection.SPORTS, classify("https://x/sports/opinion/a"))
        assertEquals(ArticleSection.OBITUARIES, classify("https://x/obituaries/a"))
        assertEquals(ArticleSection.STATE, classify("https://x/news/state/a"))
        // With a neutral news path, the title decides: a hall-of-fame headline gives SPORTS and an
        // our-view headline gives OPINION.
        assertEquals(ArticleSection.SPORTS, classify("https://x/news/a", "Coach named to hall of fame"))
        assertEquals(ArticleSection.OPINION, classify("https://x/news/a", "Our view: Fix the roads"))
        // Only when the URL and the title give no clue does the author count; a wire-service
        // byline gives NATIONAL, and no clue at all gives LOCAL.
        assertEquals(ArticleSection.NATIONAL, classify("https://x/news/a", "Storm moves east", "Associated Press"))
        assertEquals(ArticleSection.LOCAL, classify("https://x/news/a", "Council meets"))
        // The paper outranks the URL: BBC_WORLD_NEWS gives INTERNATIONAL even under a sports path.
        assertEquals(ArticleSection.INTERNATIONAL, classify("https://x/sports/a", paper = Newspaper.BBC_WORLD_NEWS))
    }

    @Test
    fun searchUrlsCarryOnlyTheGivenFilters() {
        val base = Newspaper.DAILY_DISPATCH.searchBaseURL
        // A blank query adds no q parameter; limit 50 and offset 0 are still written.
        assertEquals("$base&l=50&o=0", Newspaper.DAILY_DISPATCH.searchURL(query = "  "))
        // Parameters come in the fixed order l, o, q, d1, d2, and the space in the query is
        // form-encoded as a plus; here 10 lands in l and 50 in o.
        assertEquals(
            "$base&l=10&o=50&q=school+board&d1=2020-01-01&d2=2020-12-31",
            Newspaper.DAILY_DISPATCH.searchURL("school board", "2020-01-01", "2020-12-31", 10, 50),
        )
        // A paper without search support returns its feed URL whatever the query.
        assertEquals(Newspaper.LEDGER_NEWS.feedURL, Newspaper.LEDGER_NEWS.searchURL("anything"))
    }

    @Test
    fun rssItemsDecodeReferencesAndTakeTheLongerBody() {
        // The first item mixes a numeric entity in the title, CDATA HTML in both bodies, a
        // creator, a date and a media image; the second item has no link.
        val rss = """<?xml version="1.0"?>
            <rss version="2.0" xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:content="http://purl.org/rss/1.0/modules/content/" xmlns:media="http://search.yahoo.com/mrss/">
            <channel><title>Paper</title><link>https://paper.example/</link>
            <item><title>Mayor&#8217;s plan passes</title><link>https://paper.example/news/local/a.html</link>
              <description><![CDATA[<p>Short &amp; sweet.</p>]]></description>
              <content:encoded><![CDATA[<p>The long story of the plan, with every detail.</p>]]></content:encoded>
              <pubDate>Thu, 17 Dec 2026 14:30:00 GMT</pubDate><dc:creator>By Sam Lee</dc:creator>
              <media:content url="https://img.example/a.jpg" medium="image"/></item>
            <item><title>No link, so skipped</title></item>
            </channel></rss>"""
        // single() also proves that the item without a link was dropped.
        val article = RSSFeedService.parseFeed(rss, Newspaper.DAILY_DISPATCH).single()
        assertEquals("Mayor\u2019s plan passes", article.title)
        // The summary comes from description, with the paragraph tags stripped and the ampersand
        // entity decoded.
        assertEquals("Short & sweet.", article.summary)
        // The content comes from content:encoded, the longer of the two bodies.
        assertEquals("The long story of the plan, with every detail.", article.content)
        assertEquals("By Sam Lee", article.author)
        assertEquals("https://img.example/a.jpg", article.imageURL)
        assertEquals(millis("2026-12-17T14:30:00Z"), article.publishedDate)
        // The id is derived from the paper and the link, so the same link in the same paper always
        // gets the same id.
        assertEquals(Article.generateId(Newspaper.DAILY_DISPATCH, "https://paper.example/news/local/a.html"), article.id)

        // An entity the pull parser can't resolve sends the feed to the regex parser, which still reads it.
        val loose = "<rss><channel><item><title>Fair &nbsp;opens</title><link>https://paper.example/sports/b</link>" +
            "<description>Rides</description></item></channel></rss>"
        val fallback = RSSFeedService.parseFeed(loose, Newspaper.WARREN_RECORD).single()
        assertEquals("Fair opens", fallback.title)
        // The section is read from the sports segment of the link.
        assertEquals(ArticleSection.SPORTS, fallback.section)
    }

    @Test
    fun atomEntriesAreRead() {
        // Atom puts the link in an href attribute and the author in a nested name, and the date
        // comes from updated with a -05:00 offset.
        val atom = """<feed xmlns="http://www.w3.org/2005/Atom"><title>Ledger</title>
            <entry><title>Oxford opens library</title><link href="https://ledger.example/news/local/c"/>
              <updated>2026-12-17T14:30:00-05:00</updated><summary>Doors open Monday.</summary>
              <author><name>Ann Cox</name></author></entry></feed>"""
        val article = RSSFeedService.parseFeed(atom, Newspaper.LEDGER_NEWS).single()
        assertEquals("Oxford opens library", article.title)
        assertEquals("https://ledger.example/news/local/c", article.articleURL)
        assertEquals("Ann Cox", article.author)
        // 14:30 at -05:00 is 19:30 in UTC.
        assertEquals(millis("2026-12-17T19:30:00Z"), article.publishedDate)
    }

    @Test
    fun searchByYearAsksForThatYearOnly() = runBlocking {
        // Only the year 2015 is given; every result's day key must then begin with 2015-.
        val results = RSSFeedService.searchArticles(Newspaper.DAILY_DISPATCH, null, 2015, null, null, 50, 0)
        assertTrue(results.isNotEmpty())
        assertTrue(results.all { DateParseUtil.dayKey(it.publishedDate).startsWith("2015-") })
        // A search result can be fetched again by its id and compares equal.
        assertEquals(results.first(), RSSFeedService.searchedArticle(results.first().id))
        // A search on a paper without search support returns an empty list.
        assertTrue(RSSFeedService.searchArticles(Newspaper.BBC_WORLD_NEWS, "storm", null, null, null).isEmpty())
    }
}
