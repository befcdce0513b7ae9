/*
 * Assigns each article one section by testing its source, URL path, title and author in a fixed
 * order where the first match wins and LOCAL is the fallback. classify holds the only logic and
 * keeps no state.
 */
package com.g2k.heard.data.models

import kotlinx.serialization.Serializable
import java.util.Locale

@Serializable
enum class ArticleSection(val displayName: String) {
    LOCAL("Local"),
    STATE("State"),
    NATIONAL("National"),
    INTERNATIONAL("International"),
    SPORTS("Sports"),
    LIFESTYLE("Lifestyle"),
    OPINION("Opinion"),
    OBITUARIES("Obituaries"),
    OTHER("Other");

    companion object {
        /** Determine article section from URL path, title keywords, and author. */
        fun classify(
            url: String,
            title: String,
            author: String,
            newspaper: Newspaper,
        ): ArticleSection {
            // BBC is always International
            if (newspaper == Newspaper.BBC_WORLD_NEWS) return INTERNATIONAL

            // Lowercasing with Locale.ROOT makes every substring check case-insensitive without
            // depending on the device locale, so "/Sports/" still matches.
            val urlLower = url.lowercase(Locale.ROOT)
            val titleLower = title.lowercase(Locale.ROOT)

            // URL path segments
            if ("/sports/" in urlLower || "/sport/" in urlLower) return SPORTS
            // Checks run top to bottom and return at the first hit, so a URL containing both
            // "/sports/" and "/opinion/" becomes SPORTS; reordering these lines changes results.
            if ("/opinion/" in urlLower || "/editorial/" in urlLower) return OPINION
            // The partial segment "/obituar" covers both "/obituary" and "/obituaries" paths.
            if ("/obituar" in urlLower) return OBITUARIES
            if ("/lifestyle/" in urlLower || "/entertainment/" in urlLower || "/features/" in urlLower) return LIFESTYLE
            if ("/state/" in urlLower || "/nc_news/" in urlLower || "/virginia/" in urlLower) return STATE
            if ("/national/" in urlLower || "/nation/" in urlLower || "/us_news/" in urlLower) return NATIONAL
            if ("/world/" in urlLower || "/international/" in urlLower) return INTERNATIONAL

            // Title keyword patterns
            if (listOf("football", "basketball", "baseball", "softball", "soccer", "wrestling", "track", "volleyball", "playoffs", "coach").any { it in titleLower }) return SPORTS
            // Title keywords are consulted only when no URL segment matched, and each is a plain
            // substring test.
            if (listOf("opinion:", "editorial:", "column:", "letter to the editor", "our view").any { it in titleLower }) return OPINION
            if (listOf("obituary", "obituaries", "in memoriam").any { it in titleLower }) return OBITUARIES

            // Author-based classification
            val authorLower = author.lowercase(Locale.ROOT)
            // Author is checked last, so a wire byline yields NATIONAL only when URL and title
            // matched nothing; inputs that match nothing fall through to LOCAL.
            if ("associated press" in authorLower || "ap news" in authorLower) return NATIONAL

            // Default
            return LOCAL
        }
    }
}
