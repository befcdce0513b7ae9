/*
 * Shows the hero article card as a lazy-list row whose click reports the article's id.
 */
package com.g2k.heard.ui.screens.feed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.g2k.heard.data.models.Article

/**
 * The click lambda captures this article, so the callback always receives its id.
 */
@Composable
internal fun LazyItemScope.FeedScreenHeroItem(
    article: Article,
    onArticleClick: (String) -> Unit,
) = HeroArticleCard(
    article = article,
    onClick = { onArticleClick(article.id) },
    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
)
