/*
 * Shows the on-this-day card as a lazy-list row whose click reports the article's id.
 */
package com.g2k.heard.ui.screens.feed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.g2k.heard.data.models.Article

/**
 * Vertical padding is 4dp, half that of the hero and briefing rows, so this card sits tighter in
 * the list.
 */
@Composable
internal fun LazyItemScope.FeedScreenOnThisDayItem(
    article: Article,
    onArticleClick: (String) -> Unit,
) = OnThisDayCard(
    article = article,
    onClick = { onArticleClick(article.id) },
    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
)
