/*
 * Builds the detail screen for one article, found by id among the feed articles, the On This Day
 * article or a searched article. Several store and player flows are collected as state, so the
 * screen recomposes whenever any of them emits. A thin bar under the top bar follows scroll depth,
 * or playback progress while this article is the one being spoken. Opening an id marks it read and
 * records an open, even when no article is found. The lazy list shows an optional image, then the
 * body, then the footer, and cleanAuthor tidies author strings.
 */
package com.g2k.heard.ui.screens.article

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.g2k.heard.services.ArticlePlayer
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.services.BookmarkStore
import com.g2k.heard.services.HistoryStore
import com.g2k.heard.services.RSSFeedService
import com.g2k.heard.services.ReadStateStore
import com.g2k.heard.services.StreakStore
import com.g2k.heard.ui.theme.HeardBackground
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextSecondary

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArticleDetailScreen(
    articleId: String,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val allArticles by ArticleStore.allArticles.collectAsState()
    val bookmarkedIds by BookmarkStore.bookmarkedIds.collectAsState()
    val ttsProgress by ArticlePlayer.progress.collectAsState()
    val currentTtsArticle by ArticlePlayer.currentArticle.collectAsState()
    val onThisDayArticle by HistoryStore.onThisDayArticle.collectAsState()

    // On This Day and search results are not in the feed's list, so they are looked up where they
    // are kept.
    val article = allArticles.firstOrNull { it.id == articleId }
        ?: onThisDayArticle?.takeIf { it.id == articleId }
        ?: RSSFeedService.searchedArticle(articleId)
    val isBookmarked = bookmarkedIds.contains(articleId)
    // A null current article compares unequal to the id, so nothing playing means false.
    val isThisArticlePlaying = currentTtsArticle?.id == articleId

    // ── Scroll-depth progress (list position) ────────────────────────────────
    val listState = rememberLazyListState()
    // derivedStateOf recomputes only when the layout info it reads changes, and readers update
    // only when the fraction itself changes. The fraction counts whole items: with image, body and
    // footer, a last visible index of 1 gives 2/3, about 0.67.
    val scrollProgress by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            val totalItems = info.totalItemsCount
            // An empty list would otherwise divide by zero.
            if (totalItems == 0) return@derivedStateOf 0f
            // No item laid out yet reads as no progress rather than a guess.
            val lastVisibleIndex = info.visibleItemsInfo.lastOrNull()?.index ?: return@derivedStateOf 0f
            ((lastVisibleIndex + 1).toFloat() / totalItems).coerceIn(0f, 1f)
        }
    }

    // When TTS is playing this article, show the TTS progress instead.
    val effectiveProgress = if (isThisArticlePlaying) ttsProgress else scrollProgress

    // Mark as read and record the open whenever this article is opened.
    LaunchedEffect(articleId) {
        // Keyed on articleId, this runs once per id, not on every recomposition, and runs again if
        // the id changes.
        ReadStateStore.markAsRead(articleId)
        StreakStore.recordOpen()
    }

    DisposableEffect(articleId) {
        onDispose {
        }
    }

    // The return comes after the effects above, so an id with no article is still marked read and
    // counted.
    if (article == null) {
        Box(Modifier.fillMaxSize().background(HeardBackground), contentAlignment = Alignment.Center) {
            Text("Article not found.", color = HeardTextSecondary)
        }
        return
    }

    val accentColor = article.newspaper.accentColor

    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = { ArticleTitle(article, accentColor) },
                    navigationIcon = { BackButton(onBack) },
                    actions = { ArticleActions(articleId, isBookmarked, article, context) },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = HeardSurface)
                )
                // ── Progress bar under top bar ────────────────────────────────
                LinearProgressIndicator(
                    progress = { effectiveProgress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .semantics {
                            // toInt truncates, so 0.679 is announced as 67 percent.
                            contentDescription = "Reading progress ${(effectiveProgress * 100).toInt()} percent"
                        },
                    color = accentColor,
                    trackColor = accentColor.copy(alpha = 0.15f)
                )
            }
        },
        containerColor = HeardBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(bottom = 32.dp)
        ) {
            // The image item is optional, so the list holds two or three items, and that count is
            // the denominator of scrollProgress.
            val imageURL = article.imageURL
            if (!imageURL.isNullOrBlank()) {
                item { ArticleImage(context, article) }
            }
            item { ArticleBody(article, accentColor) }
            item { ArticleFooter(article, accentColor, context) }
        }
    }
}

/**
 * Drops a leading "by " in any letter case, then removes the address and everything after it by
 * cutting at the last space before '@'. Next it strips each 3-3-4 dash-separated digit group along
 * with the whitespace before it, and finally trims.
 */
internal fun cleanAuthor(author: String): String {
    var name = author
    if (name.lowercase().startsWith("by ")) name = name.drop(3)
    val atIndex = name.indexOf('@')
    // An '@' at index 0 is left alone. When no space comes before the '@', the lastIndexOf result
    // is -1 and the name stays whole.
    if (atIndex > 0) {
        val spaceIndex = name.lastIndexOf(' ', atIndex - 1)
        if (spaceIndex >= 0) name = name.substring(0, spaceIndex)
    }
    // This runs after the address cut, so a number that sat after an address is already gone; the
    // regex catches the remaining numbers.
    name = name.replace(Regex("""\s*\d{3}-\d{3}-\d{4}"""), "")
    return name.trim()
}
