/*
 * Refreshes the feed by handing off to the shared article store.
 */
package com.g2k.heard.ui.screens.feed

import com.g2k.heard.services.ArticleStore
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.refreshFeed() {
    ArticleStore.refresh()
}
