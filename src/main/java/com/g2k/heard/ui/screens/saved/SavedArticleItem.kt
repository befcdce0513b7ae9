package com.g2k.heard.ui.screens.saved

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.g2k.heard.data.models.Article
import com.g2k.heard.ui.screens.feed.EnhancedArticleRow

// A saved article is shown like any row of the feed.
@Composable
internal fun SavedArticleItem(article: Article, onArticleClick: (String) -> Unit) =
    EnhancedArticleRow(article) { onArticleClick(article.id) }

@Composable
internal fun SavedEmptyButtonLabel() = Text("Browse the feed")
