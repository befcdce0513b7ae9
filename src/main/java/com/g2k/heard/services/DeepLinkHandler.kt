package com.g2k.heard.services

import android.content.Intent
import com.g2k.heard.ui.HeardRoutes

/**
 * Turns a g2kheard:// link into the app's route: g2kheard://radio gives "radio", and
 * g2kheard://article/{id} gives the articleDetail route for that id.
 */
object DeepLinkHandler {
    private val screenRoutes = setOf(
        HeardRoutes.FEED, HeardRoutes.SEARCH, HeardRoutes.RADIO,
        HeardRoutes.GOVERNMENT, HeardRoutes.MORE, HeardRoutes.SAVED,
    )

    /** Null for any intent that is not a g2kheard:// link to a known screen. */
    fun parseIntent(intent: Intent): String? {
        val uri = intent.data ?: return null
        if (uri.scheme != "g2kheard") return null
        val host = uri.host ?: return null
        if (host == "article") return uri.pathSegments.firstOrNull()?.let { HeardRoutes.articleDetail(it) }
        return host.takeIf { it in screenRoutes }
    }
}
