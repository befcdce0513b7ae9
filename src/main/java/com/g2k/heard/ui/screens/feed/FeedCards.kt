/*
 * Draws two cards for the feed. The daily briefing is a numbered list of article titles: it is cut
 * down to the selected section, it emits nothing when no article is left, and a tapped row reports
 * that article's id. The on-this-day card shows one article on navy with white text, and the whole
 * card takes a single click callback. Both cards colour and style their text from the shared theme
 * values, and the briefing colours each number with sectionColor.
 */
package com.g2k.heard.ui.screens.feed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.g2k.heard.data.models.Article
import com.g2k.heard.data.models.ArticleSection
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.ui.theme.HeardGold
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextPrimary
import com.g2k.heard.ui.theme.HeardType

/**
 * A null section keeps every briefing article. The caller gets the clicked article's id rather
 * than the Article, and a caller modifier only adds to the card's full width.
 */
@Composable
internal fun DailyBriefingCard(
    briefing: List<Article>,
    section: ArticleSection?,
    onArticleClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A chosen section narrows the briefing as it narrows the feed below; nothing left, no card.
    val shown = briefing.filter { section == null || it.section == section }
    if (shown.isEmpty()) return
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = HeardSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("DAILY BRIEFING", style = HeardType.kicker, color = HeardGold)
            // Numbers count the filtered list, not the original. For example, briefing [local,
            // sports, local] with LOCAL selected shows rows numbered 1 and 2, and each number
            // takes its own article's section colour.
            shown.forEachIndexed { index, article ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onArticleClick(article.id) },
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        "${index + 1}",
                        color = sectionColor(article.section),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        article.title,
                        color = HeardTextPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

@Composable
internal fun OnThisDayCard(article: Article, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The whole card is one tap target that calls onClick, unlike the briefing, whose rows are
    // tapped one by one.
    Card(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = HeardNavy),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("ON THIS DAY", style = HeardType.kicker, color = HeardGold)
            Text(
                article.title,
                color = Color.White,
                style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Serif),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The date carries the year, which is the point of the card.
            Text(
                "${article.newspaper.shortName} · ${DateParseUtil.formatForDisplay(article.publishedDate)}",
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
