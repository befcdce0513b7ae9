/*
 * Shows the daily briefing card as a lazy-list row, with 16dp side padding and 8dp vertical
 * padding.
 */
package com.g2k.heard.ui.screens.feed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.g2k.heard.data.models.Article
import com.g2k.heard.data.models.ArticleSection

/**
 * Reading each State's value here ties this row to both states, so it recomposes when either
 * changes; a null section is passed through as is.
 */
@Composable
internal fun LazyItemScope.FeedScreenBriefingItem(
    dailyBriefing: State<List<Article>>,
    selectedSection: State<ArticleSection?>,
    onArticleClick: (String) -> Unit,
) = DailyBriefingCard(
    briefing = dailyBriefing.value,
    section = selectedSection.value,
    onArticleClick = onArticleClick,
    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
)
