/*
 * Downloads news feeds over HTTP through one shared client, turns RSS or Atom XML into Article
 * objects, and runs a per-paper search whose results it keeps. fetchFeed returns the raw body.
 * parseFeed picks a parser by text search and turns any parsing exception into an empty list, and
 * parseRss falls back to parseRssRegex when the pull parser throws. fetchAllFeeds fetches every
 * Newspaper entry concurrently, so a failing paper adds nothing instead of failing the rest, then
 * merges, drops duplicate ids and sorts newest first. searchArticles stores each result in a
 * concurrent map that searchedArticle reads back by id.
 */
package com.g2k.heard.services

import android.util.Xml
import com.g2k.heard.data.models.Article
import com.g2k.heard.data.models.ArticleSection
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.data.serializers.DateParseUtil
import java.io.StringReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser

/**
 * As a singleton object, the HTTP client, the regexes and the search map are shared by every
 * caller and coroutine.
 */
object RSSFeedService {

    /**
     * Connecting may take up to 15 seconds and each read up to 20 seconds before the call fails
     * with an exception.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("User-Agent", "G2KHeard/1.0 (Android; Heard News Reader)")
                .build()
            // The rebuilt request goes on in place of the original, so every call made through
            // this client carries this User-Agent, and header() replaces any value already set.
            chain.proceed(request)
        }
        .build()

    // ── Fetch single feed XML ────────────────────────────────────────────────
    suspend fun fetchFeed(url: String): String = withContext(Dispatchers.IO) {
        // A malformed URL makes the builder throw here, before any network call; the callers in
        // this object catch it like any other failure.
        val request = Request.Builder().url(url).build()
        // execute() blocks the thread, which is why the body runs on Dispatchers.IO; use closes
        // the response on both the return and the throw paths.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw Exception("HTTP ${response.code} for $url")
            // string() reads the whole body into memory at once.
            response.body?.string() ?: throw Exception("Empty response body for $url")
        }
    }

    // ── Parse RSS or Atom XML string into Articles ───────────────────────────
    fun parseFeed(xml: String, newspaper: Newspaper): List<Article> {
        // A throw from either parser yields an empty list, so a caller cannot tell a broken feed
        // from one with no items.
        return try {
            // Detection is by text search: any document containing both a <feed> tag and "xmlns"
            // is treated as Atom, even an RSS feed that mentions them elsewhere, and everything else
            // falls through to RSS. A tag such as <feedburner:info> is not a feed tag.
            if (atomFeedRegex.containsMatchIn(xml) && xml.contains("xmlns")) {
                parseAtom(xml, newspaper)
            } else {
                parseRss(xml, newspaper)
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    // ── XML helper regexes ───────────────────────────────────────────────────
    private val atomFeedRegex = Regex("<feed[\\s>]")
    /**
     * Matches from a '<' to the next '>', so a stray '<' in plain text also removes the text up to
     * the next '>'.
     */
    private val htmlTagRegex = Regex("<[^>]+>")
    private val whitespaceRegex = Regex("\\s+")
    /**
     * The lazy group stops at the first ]]>, and DOT_MATCHES_ALL lets a section span lines.
     */
    private val cdataRegex = Regex("<!\\[CDATA\\[(.*?)]]>", RegexOption.DOT_MATCHES_ALL)

    /**
     * For example, "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>", then " Hi ", and is trimmed to
     * "Hi".
     */
    private fun stripHtml(input: String): String {
        // Tags become spaces rather than nothing so that words on either side stay apart; the
        // whitespace run collapse later merges the extra spaces. Tags are stripped after the
        // entities are decoded, so entity-escaped HTML loses its tags too, and &amp; is decoded
        // last, so an escaped entity such as &amp;lt; stays literal text.
        return input
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&nbsp;", " ")
            .replace("&mdash;", "-")
            .replace("&ndash;", "-")
            .replace("&hellip;", "...")
            .replace(htmlTagRegex, " ")
            .replace("&amp;", "&")
            .replace(whitespaceRegex, " ")
            .trim()
    }

    private fun unwrapCdata(input: String): String {
        // Only the first CDATA section is taken, and any text around it is dropped;
        // "<![CDATA[A]]><![CDATA[B]]>" gives "A".
        val match = cdataRegex.find(input)
        // Input with no CDATA section passes through whole.
        return (match?.groupValues?.get(1) ?: input).trim()
    }

    private fun cleanText(input: String): String {
        // CDATA is unwrapped before stripping, so markup carried inside a CDATA section is
        // stripped as well.
        return stripHtml(unwrapCdata(input))
    }

    // ── RSS 2.0 parser ───────────────────────────────────────────────────────
    // Walks the document with a pull parser, which also decodes character references such as &#8217;
    private fun parseRss(xml: String, newspaper: Newspaper): List<Article> {
        val articles = mutableListOf<Article>()

        try {
            val parser = Xml.newPullParser()
            // With namespace processing off, parser.name returns prefixed names such as
            // "media:content" and "dc:creator" verbatim, which is what the tag branches below
            // match on.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false)
            parser.setInput(StringReader(xml))

            // These hold the item being read; each <item> start clears them, and each </item>
            // turns them into one article.
            var inItem = false
            var title = ""
            var link = ""
            var description = ""
            var content = ""
            var pubDate = ""
            var author = ""
            var imageURL: String? = null
            // Last start tag seen; cleared on every end tag, so text after a nested element closes
            // is ignored until the next start tag.
            var currentTag = ""

            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // name is null for TEXT events, so tag is "" there; lowercasing lets "pubDate"
                // match the "pubdate" branch.
                val tag = parser.name?.lowercase() ?: ""

                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        // Set even outside items, such as for the channel's <title>, but TEXT is
                        // ignored there because inItem is false.
                        currentTag = tag
                        when (tag) {
                            "item" -> {
                                inItem = true
                                title = ""; link = ""; description = ""
                                content = ""; pubDate = ""; author = ""; imageURL = null
                            }
                            "media:thumbnail", "media:content" -> {
                                if (inItem) {
                                    val url = parser.getAttributeValue(null, "url")
                                        ?: parser.getAttributeValue(null, "URL")
                                    // The "URL" lookup is needed because attribute names are
                                    // case-sensitive; the first image found in document order wins
                                    // over later thumbnails, content or enclosures.
                                    if (!url.isNullOrBlank() && imageURL == null) imageURL = url
                                }
                            }
                            "enclosure" -> {
                                if (inItem) {
                                    val url = parser.getAttributeValue(null, "url")
                                    // A missing type becomes "", so an enclosure with no type
                                    // never supplies an image.
                                    val type = parser.getAttributeValue(null, "type") ?: ""
                                    if (!url.isNullOrBlank() && type.startsWith("image") && imageURL == null) {
                                        imageURL = url
                                    }
                                }
                            }
                        }
                    }
                    // Text, CDATA included, goes to the field of the element open within the item.
                    XmlPullParser.TEXT -> {
                        // Text is appended, so a repeated element such as two <title>s in one item
                        // yields both texts joined.
                        if (inItem) {
                            when (currentTag) {
                                "title" -> title += parser.text
                                "link" -> link += parser.text
                                "description" -> description += parser.text
                                "content:encoded" -> content += parser.text
                                "pubdate" -> pubDate += parser.text
                                "dc:creator", "author" -> author += parser.text
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        currentTag = ""
                        // An <item> whose <link> has only an href attribute and no text has a
                        // blank link and is dropped here.
                        if (tag == "item" && inItem) {
                            inItem = false
                            val articleTitle = cleanText(title)
                            // The link is only trimmed, because the pull parser has already
                            // decoded its entities.
                            val articleURL = link.trim()
                            // Items without a title or link are skipped, as in the regex parser.
                            if (articleTitle.isNotBlank() && articleURL.isNotBlank()) {
                                val articleId = Article.generateId(newspaper, articleURL)
                                val cleanDesc = cleanText(description)
                                val cleanContent = cleanText(content)
                                // The longer text becomes the body, so a 120-character description
                                // beside 3,000 characters of content:encoded gives the
                                // 3,000-character body.
                                val bodyText = if (cleanContent.length > cleanDesc.length) cleanContent else cleanDesc
                                // An item with no pubDate is stamped with the current time, so it
                                // sorts as newest.
                                val pubMillis = if (pubDate.isBlank()) System.currentTimeMillis() else DateParseUtil.parseDate(pubDate)
                                val authorCleaned = cleanText(author)
                                val section = ArticleSection.classify(articleURL, articleTitle, author, newspaper)

                                articles.add(
                                    Article(
                                        id            = articleId,
                                        title         = articleTitle,
                                        summary       = cleanDesc.take(500),
                                        content       = bodyText,
                                        author        = authorCleaned,
                                        publishedDate = pubMillis,
                                        imageURL      = imageURL,
                                        articleURL    = articleURL,
                                        newspaper     = newspaper,
                                        section       = section
                                    )
                                )
                            }
                        }
                    }
                }
                // next() throws on malformed XML, which discards the articles collected so far and
                // reparses the whole document with the regex fallback.
                eventType = parser.next()
            }
        } catch (_: Exception) {
            // Fall back to regex-based parsing if pull parser fails
            return parseRssRegex(xml, newspaper)
        }

        return articles
    }

    // ── Regex-based RSS fallback ─────────────────────────────────────────────
    private fun parseRssRegex(xml: String, newspaper: Newspaper): List<Article> {
        val articles = mutableListOf<Article>()

        // The lazy group ends each match at the first </item> after its start, and an <item> with
        // no closing tag yields nothing.
        val itemRegex = Regex("<item[^>]*>(.*?)</item>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        val titleRegex = Regex("<title[^>]*>(.*?)</title>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        // Group 1 holds the element text and group 2 holds an href attribute; only one of them is
        // filled for a given match.
        val linkRegex = Regex("<link[^>]*>(.*?)</link>|<link[^>]*href=[\"'](.*?)[\"']", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        val descRegex = Regex("<description[^>]*>(.*?)</description>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        val contentRegex = Regex("<content:encoded[^>]*>(.*?)</content:encoded>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        val pubDateRegex = Regex("<pubDate[^>]*>(.*?)</pubDate>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        val authorRegex = Regex("<dc:creator[^>]*>(.*?)</dc:creator>|<author[^>]*>(.*?)</author>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        // Only absolute http or https URLs are taken as images.
        val mediaContentRegex = Regex("<media:(?:content|thumbnail)[^>]+url=[\"'](https?://[^\"']+)[\"']", RegexOption.IGNORE_CASE)
        val enclosureRegex = Regex("<enclosure[^>]+url=[\"'](https?://[^\"']+)[\"'][^>]*type=[\"']image/[^\"']+[\"']", RegexOption.IGNORE_CASE)
        // This covers enclosures that list type before url, and the pattern above covers url
        // first; both accept only image/ types.
        val enclosureTypeFirstRegex = Regex("<enclosure[^>]+type=[\"']image/[^\"']+[\"'][^>]+url=[\"'](https?://[^\"']+)[\"']", RegexOption.IGNORE_CASE)

        itemRegex.findAll(xml).forEach { itemMatch ->
            val body = itemMatch.groupValues[1]

            // Unlike the pull parser, raw regex text still has entities and CDATA, so every
            // extracted field goes through cleanText.
            val title = cleanText(titleRegex.find(body)?.groupValues?.get(1) ?: "")
            val link = (linkRegex.find(body)?.let {
                // When the href alternative matched, group 1 is empty and group 2 supplies the
                // link.
                it.groupValues[1].ifBlank { it.groupValues[2] }
            } ?: "").trim()

            // As in the pull parser, an item without both a title and a link is skipped.
            if (title.isBlank() || link.isBlank()) return@forEach

            val description = cleanText(descRegex.find(body)?.groupValues?.get(1) ?: "")
            val fullContent = cleanText(contentRegex.find(body)?.groupValues?.get(1) ?: "")
            // The longer of the full content and the description becomes the body. For example, a
            // 120-character description beside 3,000 characters of content:encoded gives the
            // 3,000-character body, while the summary stays the description cut to 500 characters.
            val fullBody = if (fullContent.length > description.length) fullContent else description

            val pubDateStr = cleanText(pubDateRegex.find(body)?.groupValues?.get(1) ?: "")
            // A blank date falls back to the current time, as in the pull parser.
            val pubMillis = if (pubDateStr.isNotBlank()) DateParseUtil.parseDate(pubDateStr) else System.currentTimeMillis()

            val author = cleanText(
                authorRegex.find(body)?.let { it.groupValues[1].ifBlank { it.groupValues[2] } } ?: ""
            )

            // Image extraction
            var imageURL = mediaContentRegex.find(body)?.groupValues?.get(1)
            // A media:content or media:thumbnail URL takes precedence over any enclosure.
            if (imageURL == null) {
                imageURL = enclosureRegex.find(body)?.groupValues?.get(1)
                    ?: enclosureTypeFirstRegex.find(body)?.groupValues?.get(1)
            }

            // The id comes from the paper and the link, so the same link seen twice from one paper
            // gives one id.
            val articleId = Article.generateId(newspaper, link)
            val section = ArticleSection.classify(link, title, author, newspaper)

            articles.add(
                Article(
                    id            = articleId,
                    title         = title,
                    summary       = description.take(500),
                    content       = fullBody,
                    author        = author,
                    publishedDate = pubMillis,
                    imageURL      = imageURL,
                    articleURL    = link,
                    newspaper     = newspaper,
                    section       = section
                )
            )
        }

        return articles
    }

    // ── Atom feed parser ─────────────────────────────────────────────────────
    private fun parseAtom(xml: String, newspaper: Newspaper): List<Article> {
        val articles = mutableListOf<Article>()

        // Entries are matched lazily, each ending at its first </entry>.
        val entryRegex = Regex("<entry[^>]*>(.*?)</entry>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        val titleRegex = Regex("<title[^>]*>(.*?)</title>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        // The first <link> with an http or https href is used whatever its rel, so an earlier
        // rel="self" link wins over the alternate link.
        val linkRegex = Regex("<link[^>]+href=[\"'](https?://[^\"']+)[\"']", RegexOption.IGNORE_CASE)
        val summaryRegex = Regex("<summary[^>]*>(.*?)</summary>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        val contentRegex = Regex("<content[^>]*>(.*?)</content>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        // Whichever of <updated> or <published> appears first in the entry supplies the date.
        val updatedRegex = Regex("<(?:updated|published)[^>]*>(.*?)</(?:updated|published)>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        // The name comes from the first <name> found after the first <author> start.
        val authorNameRegex = Regex("<author[^>]*>.*?<name[^>]*>(.*?)</name>.*?</author>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        val mediaRegex = Regex("<media:(?:content|thumbnail)[^>]+url=[\"'](https?://[^\"']+)[\"']", RegexOption.IGNORE_CASE)

        entryRegex.findAll(xml).forEach { entryMatch ->
            val body = entryMatch.groupValues[1]

            val title = cleanText(titleRegex.find(body)?.groupValues?.get(1) ?: "")
            val link = linkRegex.find(body)?.groupValues?.get(1)?.trim() ?: ""

            if (title.isBlank() || link.isBlank()) return@forEach

            val summary = cleanText(summaryRegex.find(body)?.groupValues?.get(1) ?: "")
            val content = cleanText(contentRegex.find(body)?.groupValues?.get(1) ?: "")
            // The longer of content and summary becomes the body, while the summary field keeps at
            // most 500 characters of the summary.
            val fullBody = if (content.length > summary.length) content else summary

            val dateStr = cleanText(updatedRegex.find(body)?.groupValues?.get(1) ?: "")
            val pubMillis = if (dateStr.isNotBlank()) DateParseUtil.parseDate(dateStr) else System.currentTimeMillis()

            val author = cleanText(authorNameRegex.find(body)?.groupValues?.get(1) ?: "")
            val imageURL = mediaRegex.find(body)?.groupValues?.get(1)

            val articleId = Article.generateId(newspaper, link)
            val section = ArticleSection.classify(link, title, author, newspaper)

            articles.add(
                Article(
                    id            = articleId,
                    title         = title,
                    summary       = summary.take(500),
                    content       = fullBody,
                    author        = author,
                    publishedDate = pubMillis,
                    imageURL      = imageURL,
                    articleURL    = link,
                    newspaper     = newspaper,
                    section       = section
                )
            )
        }

        return articles
    }

    // ── Fetch ALL feeds in parallel ──────────────────────────────────────────
    suspend fun fetchAllFeeds(selectedPaper: Newspaper?): List<Article> = withContext(Dispatchers.IO) {
        // Every entry is fetched, whatever paper is passed in.
        val allPapers = Newspaper.entries.toList()

        // Fetch all feeds in parallel using coroutines
        val deferred = allPapers.map { paper ->
            async {
                try {
                    val xml = fetchFeed(paper.feedURL)
                    parseFeed(xml, paper)
                } catch (_: Exception) {
                    emptyList<Article>()
                }
            }
        }

        // awaitAll keeps paper order, so distinctBy keeps the copy from the earlier paper, and the
        // stable sort leaves equal dates in that order.
        val allArticles = deferred.awaitAll().flatten()

        // Deduplicate by ID, sort descending by published date
        allArticles
            .distinctBy { it.id }
            .sortedByDescending { it.publishedDate }
    }

    // ── Search articles on a BloxCMS paper ──────────────────────────────────
    private val searched = ConcurrentHashMap<String, Article>()

    /**
     * Returns null for any id not returned by a search made since this object was created; entries
     * are never removed.
     */
    fun searchedArticle(id: String): Article? = searched[id]

    suspend fun searchArticles(
        newspaper: Newspaper,
        query: String?,
        year: Int?,
        startDate: String?,
        endDate: String?,
        limit: Int = 50,
        offset: Int = 0
    ): List<Article> = withContext(Dispatchers.IO) {
        // A paper that is not BloxCMS returns an empty list without making any request.
        if (!newspaper.isBloxCMS) return@withContext emptyList()

        // An explicit date overrides the year; with year 2023 and only endDate given, the range
        // runs from "2023-01-01" to that endDate, and with neither set both ends are null.
        val dateRangeStart = startDate ?: year?.let { "$it-01-01" }
        val dateRangeEnd   = endDate   ?: year?.let { "$it-12-31" }

        val url = newspaper.searchURL(query, dateRangeStart, dateRangeEnd, limit, offset)

        try {
            // Search results go through the same fetch and feed parsing as ordinary feeds.
            val xml = fetchFeed(url)
            // Results are kept by id so the detail screen can open one that is not in the feed.
            parseFeed(xml, newspaper).onEach { searched[it.id] = it }
        } catch (_: Exception) {
            // On failure nothing is added to the search map.
            emptyList()
        }
    }
}
