/*
 * Defines a serializable news article record whose reading time is derived from its content on
 * each access, and whose companion builds repeatable IDs by hashing the article URL under its
 * newspaper name.
 */
package com.g2k.heard.data.models

import java.security.MessageDigest
import kotlinx.serialization.Serializable

@Serializable
data class Article(
    val id: String,
    val title: String,
    val summary: String,
    val content: String,
    val author: String,
    val publishedDate: Long,
    val imageURL: String? = null,
    val articleURL: String,
    val newspaper: Newspaper,
    val categories: List<String> = emptyList(),
    val section: ArticleSection = ArticleSection.OTHER
) {
    /** Estimated reading time based on 200 words per minute. */
    val readingTimeMinutes: Int
        get() {
            val wordCount = content.split(Regex("\\s+")).size
            // Integer division truncates with a floor of 1, so 450 words gives 2 minutes and 150
            // words gives 1.
            return maxOf(1, wordCount / 200)
        }

    val readingTimeLabel: String
        get() = "$readingTimeMinutes min read"

    companion object {
        /** Generate a stable ID from newspaper + article URL. */
        fun generateId(newspaper: Newspaper, articleURL: String): String {
            val md = MessageDigest.getInstance("MD5")
            val bytes = md.digest(articleURL.toByteArray())
            val hex = bytes.joinToString("") { "%02x".format(it) }
            // The same newspaper and URL always yield the same ID, made of the enum name plus the
            // first 12 hex digits of the URL hash.
            return "${newspaper.name}_${hex.take(12)}"
        }
    }
}
