/*
 * Provides the rows that make up the feed list: a day header with its article count, an article
 * row, and a loading footer at the end of the loaded pages. The article row reads the shared set
 * of read ids from ReadStateStore, so every row updates when an article is marked read. The footer
 * asks ArticleStore for the next page when it comes into composition, so paging is driven by
 * scrolling that footer into view.
 */
package com.g2k.heard.ui.screens.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.g2k.heard.data.models.Article
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.services.ReadStateStore
import com.g2k.heard.ui.theme.HeardBackground
import com.g2k.heard.ui.theme.HeardGold
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextPrimary
import com.g2k.heard.ui.theme.HeardTextSecondary
import com.g2k.heard.ui.theme.HeardType

@Composable
internal fun DayHeader(day: String?, count: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(HeardBackground)
            .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null day becomes an empty kicker rather than failing. Weight 1f lets the day take the
        // spare width, which pushes the count to the right edge.
        Text(day.orEmpty().uppercase(), style = HeardType.kicker, color = HeardNavy, modifier = Modifier.weight(1f))
        // Singular only for exactly one: 1 gives "1 article", while 0 gives "0 articles" and 5
        // gives "5 articles".
        Text(
            if (count == 1) "1 article" else "$count articles",
            style = MaterialTheme.typography.labelSmall,
            color = HeardTextSecondary,
        )
    }
}

/**
 * One article of a list: section kicker, title, paper and date. An article the reader has opened
 * keeps its place but is dimmed and labelled "Read".
 */
@Composable
internal fun EnhancedArticleRow(article: Article, onClick: () -> Unit) {
    // The read ids are collected as Compose state, so this row recomposes whenever the set
    // changes. A row is read when the set contains its article's id.
    val readIds by ReadStateStore.readIds.collectAsState()
    val isRead = article.id in readIds
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(HeardSurface)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(article.section.displayName.uppercase(), style = HeardType.kicker, color = sectionColor(article.section))
        Text(
            text = article.title,
            style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Serif),
            color = if (isRead) HeardTextSecondary else HeardTextPrimary,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(vertical = 4.dp),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                "${article.newspaper.shortName} · ${DateParseUtil.formatForDisplay(article.publishedDate)}",
                style = MaterialTheme.typography.labelSmall,
                color = HeardTextSecondary,
            )
            if (isRead) Text("Read", style = MaterialTheme.typography.labelSmall, color = HeardGold)
        }
    }
    // The divider comes after the Column as its sibling, so it is outside the clickable area and
    // outside the surface background.
    HorizontalDivider(color = HeardTextSecondary.copy(alpha = 0.1f))
}

/** Shown below the last loaded page: coming into view is what asks the store for the next one. */
@Composable
internal fun LoadingFooter() {
    // With Unit as its key, the effect runs once each time the footer enters composition. Staying
    // on screen asks only once, while scrolling it out of a lazy list and back in asks again.
    LaunchedEffect(Unit) { ArticleStore.loadNextPage() }
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = HeardGold, modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
    }
}
