/*
 * Renders one article as a large tappable feed card: a 200dp image banner (or a tinted placeholder
 * of the same height) above a text block with the newspaper kicker, headline and a byline line.
 * The card keeps no state of its own. Everything it shows comes from the Article passed in, and
 * taps go to onClick. Coil's AsyncImage loads the image in the background and crossfades it in.
 */
package com.g2k.heard.ui.screens.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.g2k.heard.data.models.Article
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.ui.theme.HeardType
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextPrimary
import com.g2k.heard.ui.theme.HeardTextSecondary

@Composable
fun HeroArticleCard(
    article: Article,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, so the clickable area covers the full-width card.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = HeardSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
    ) {
        Column {
            // A null, empty or whitespace-only URL takes the placeholder branch. Both branches are
            // 200dp tall, so cards line up with or without images.
            if (!article.imageURL.isNullOrBlank()) {
                // The context is read only in this branch, where ImageRequest.Builder needs it.
                val ctx = LocalContext.current
                // Clipping only the top corners matches the card's 12dp shape. Crop fills the
                // fixed 200dp box whatever the image's aspect ratio, and the null description
                // marks the image as decorative.
                AsyncImage(
                    model = ImageRequest.Builder(ctx)
                        .data(article.imageURL)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Placeholder tinted with the newspaper's accent colour when there is no image
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .background(
                            color = article.newspaper.accentColor.copy(alpha = 0.15f),
                            shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
                        ),
                )
            }

            Column(modifier = Modifier.padding(14.dp)) {
                Text(
                    text = article.newspaper.shortName.uppercase(),
                    style = HeardType.kicker,
                    color = article.newspaper.accentColor,
                )
                Spacer(modifier = Modifier.height(6.dp))
                // Long headlines are cut to two lines with an ellipsis.
                Text(
                    text = article.title,
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontFamily = FontFamily.Serif,
                    ),
                    color = HeardTextPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = buildString {
                        // The separator is added only with a non-blank author, giving "Author ·
                        // date" or just the date.
                        if (article.author.isNotBlank()) append("${article.author} · ")
                        append(DateParseUtil.formatForDisplay(article.publishedDate))
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = HeardTextSecondary,
                )
            }
        }
    }
}
