package com.g2k.heard.ui.screens.search

import androidx.compose.runtime.Composable
import com.g2k.heard.data.models.Article
import com.g2k.heard.ui.screens.feed.EnhancedArticleRow

// A search result is shown like any row of the feed.
@Composable
internal fun ArticleItem(article: Article, onArticleClick: (String) -> Unit) =
    EnhancedArticleRow(article) { onArticleClick(article.id) }
