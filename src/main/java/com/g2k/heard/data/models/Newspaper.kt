/*
 * Lists each news source the app reads, with its feed, subscribe and base URLs, a search URL
 * template, an isBloxCMS flag, a packed accent color and a drawable name. Callers read feedURL for
 * the main feed and call searchURL for filtered queries. searchURL adds query parameters only when
 * isBloxCMS is true and otherwise returns searchBaseURL unchanged. accentColor turns the stored
 * Long into a Compose Color on each read.
 */
package com.g2k.heard.data.models

import androidx.compose.ui.graphics.Color
import kotlinx.serialization.Serializable
import java.net.URLEncoder

@Serializable
enum class Newspaper(
    val displayName: String,
    val shortName: String,
    val location: String,
    val feedURL: String,
    val subscribeURL: String,
    val baseURL: String,
    val searchBaseURL: String,
    val isBloxCMS: Boolean,
    val accentColorValue: Long,
    val logoDrawableName: String,
) {
    /**
     * Entries with isBloxCMS set share one layout: feedURL fixes l=100 and newest-first sorting,
     * while searchBaseURL leaves out l so searchURL can append its own limit.
     */
    SANFORD_HERALD(
        displayName = "The Sanford Herald",
        shortName = "Sanford Herald",
        location = "Sanford, NC",
        feedURL = "https://www.sanfordherald.com/search/?f=rss&t=article&l=100&s=start_time&sd=desc",
        subscribeURL = "https://www.sanfordherald.com/subscribe/",
        baseURL = "https://www.sanfordherald.com",
        searchBaseURL = "https://www.sanfordherald.com/search/?f=rss&t=article&s=start_time&sd=desc",
        isBloxCMS = true,
        accentColorValue = 0xFF215E9E,
        logoDrawableName = "sanford_herald_logo",
    ),
    DAILY_DISPATCH(
        displayName = "The Daily Dispatch",
        shortName = "Daily Dispatch",
        location = "Henderson, NC",
        feedURL = "https://www.hendersondispatch.com/search/?f=rss&t=article&l=100&s=start_time&sd=desc",
        subscribeURL = "https://subscribe.paxtonmedia.com/?sitecode=99",
        baseURL = "https://www.hendersondispatch.com",
        searchBaseURL = "https://www.hendersondispatch.com/search/?f=rss&t=article&s=start_time&sd=desc",
        isBloxCMS = true,
        accentColorValue = 0xFF8C1F26,
        logoDrawableName = "daily_dispatch_logo",
    ),
    GALAX_GAZETTE(
        displayName = "The Galax Gazette",
        shortName = "Galax Gazette",
        location = "Galax, VA",
        feedURL = "https://www.pmg-va.com/search/?f=rss&t=article&c=galax_gazette&l=100&s=start_time&sd=desc",
        subscribeURL = "https://www.pmg-va.com/galax_gazette/site/forms/subscription_services/",
        baseURL = "https://www.pmg-va.com",
        searchBaseURL = "https://www.pmg-va.com/search/?f=rss&t=article&c=galax_gazette&s=start_time&sd=desc",
        isBloxCMS = true,
        accentColorValue = 0xFF296B47,
        logoDrawableName = "galax_gazette_logo",
    ),
    /**
     * Shares baseURL and host with GALAX_GAZETTE; only the c= parameter in feedURL and
     * searchBaseURL keeps the two papers' articles apart.
     */
    INDEPENDENCE_DECLARATION(
        displayName = "The Independence Declaration",
        shortName = "The Declaration",
        location = "Independence, VA",
        feedURL = "https://www.pmg-va.com/search/?f=rss&t=article&c=the_declaration&l=100&s=start_time&sd=desc",
        subscribeURL = "https://www.pmg-va.com/the_declaration/site/forms/subscription_services/",
        baseURL = "https://www.pmg-va.com",
        searchBaseURL = "https://www.pmg-va.com/search/?f=rss&t=article&c=the_declaration&s=start_time&sd=desc",
        isBloxCMS = true,
        accentColorValue = 0xFF472E73,
        logoDrawableName = "independence_declaration_logo",
    ),
    WARREN_RECORD(
        displayName = "The Warren Record",
        shortName = "Warren Record",
        location = "Warrenton, NC",
        feedURL = "https://www.warrenrecord.com/search/?f=rss&t=article&l=100&s=start_time&sd=desc",
        subscribeURL = "https://www.warrenrecord.com/subscriber_services/",
        baseURL = "https://www.warrenrecord.com",
        searchBaseURL = "https://www.warrenrecord.com/search/?f=rss&t=article&s=start_time&sd=desc",
        isBloxCMS = true,
        accentColorValue = 0xFF264D8C,
        logoDrawableName = "warren_record_logo",
    ),
    COURIER_TIMES(
        displayName = "The Courier-Times",
        shortName = "Courier-Times",
        location = "Roxboro, NC",
        feedURL = "https://www.personcountylife.com/search/?f=rss&t=article&l=100&s=start_time&sd=desc",
        subscribeURL = "https://www.personcountylife.com/subscribe/",
        baseURL = "https://www.personcountylife.com",
        searchBaseURL = "https://www.personcountylife.com/search/?f=rss&t=article&s=start_time&sd=desc",
        isBloxCMS = true,
        accentColorValue = 0xFF333333,
        logoDrawableName = "courier_times_logo",
    ),
    /**
     * With isBloxCMS false, searchURL returns searchBaseURL, which here equals feedURL, so a
     * search yields the plain feed.
     */
    LEDGER_NEWS(
        displayName = "The Ledger News",
        shortName = "Ledger News",
        location = "Oxford, NC",
        feedURL = "https://www.theledgernews.com/rss.xml",
        subscribeURL = "https://www.theledgernews.com/subscribe",
        baseURL = "https://www.theledgernews.com",
        searchBaseURL = "https://www.theledgernews.com/rss.xml",
        isBloxCMS = false,
        accentColorValue = 0xFF0F613D,
        logoDrawableName = "ledger_news_logo",
    ),
    FRANKLIN_TIMES(
        displayName = "The Franklin Times",
        shortName = "Franklin Times",
        location = "Louisburg, NC",
        feedURL = "https://www.thefranklintimes.com/rss.php",
        subscribeURL = "https://www.thefranklintimes.com/",
        baseURL = "https://www.thefranklintimes.com",
        searchBaseURL = "https://www.thefranklintimes.com/rss.php",
        isBloxCMS = false,
        accentColorValue = 0xFF732626,
        logoDrawableName = "franklin_times_logo",
    ),
    /**
     * ArticleSection.classify returns INTERNATIONAL for this entry before looking at URL, title or
     * author.
     */
    BBC_WORLD_NEWS(
        displayName = "BBC World News",
        shortName = "BBC World",
        location = "International",
        feedURL = "https://feeds.bbci.co.uk/news/world/rss.xml",
        subscribeURL = "https://www.bbc.com/news/world",
        baseURL = "https://www.bbc.com",
        searchBaseURL = "",
        isBloxCMS = false,
        accentColorValue = 0xFFBB1919,
        logoDrawableName = "bbc_logo",
    );

    /**
     * Built fresh on each access; Compose reads the Long as packed ARGB, so the high byte is the
     * alpha.
     */
    val accentColor: Color get() = Color(accentColorValue)

    /**
     * Builds a paged search feed URL; for isBloxCMS entries limit and offset are always appended,
     * the other parameters only when supplied.
     */
    fun searchURL(
        query: String? = null,
        startDate: String? = null,
        endDate: String? = null,
        limit: Int = 50,
        offset: Int = 0,
    ): String {
        // Entries without isBloxCMS ignore every argument, so query, dates and paging have no
        // effect on them.
        if (!isBloxCMS) return searchBaseURL
        // searchBaseURL already carries a '?' query, so parameters join with '&'; SANFORD_HERALD
        // with defaults gives its searchBaseURL followed by &l=50&o=0.
        var url = "$searchBaseURL&l=$limit&o=$offset"
        // Null or whitespace-only queries are skipped; others are form-encoded as UTF-8, so "city
        // council" becomes city+council.
        if (!query.isNullOrBlank()) url += "&q=${URLEncoder.encode(query, "UTF-8")}"
        // Dates go into the URL verbatim, with no encoding or format check.
        if (startDate != null) url += "&d1=$startDate"
        if (endDate != null) url += "&d2=$endDate"
        return url
    }
}
