package com.g2k.heard.services

import android.content.Context
import com.g2k.heard.data.models.Article
import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Keeps the feed's articles in a JSON file across launches, so the feed shows them at start before
 * the network answers. The file's modification time is the time of the last save.
 */
object ArticleCache {
    private const val FILE_NAME = "article_cache.json"

    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(Article.serializer())
    private var file: File? = null

    fun initialize(context: Context) {
        if (file != null) return
        file = File(context.applicationContext.filesDir, FILE_NAME)
    }

    /** A missing or unreadable cache yields null, and the feed then waits for the network. */
    fun load(): List<Article>? {
        val f = file?.takeIf { it.exists() } ?: return null
        return try {
            json.decodeFromString(serializer, f.readText())
        } catch (_: Exception) {
            null
        }
    }

    fun save(articles: List<Article>) {
        val f = file ?: return
        // A failed write only costs the next cold start its instant feed.
        try {
            f.writeText(json.encodeToString(serializer, articles))
        } catch (_: Exception) {}
    }

    /** 0 when nothing was ever saved, so the cache counts as stale. */
    fun lastCacheTime(): Long = file?.lastModified() ?: 0L
}
