package com.g2k.heard.ui.screens.article

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.g2k.heard.data.models.Article
import com.g2k.heard.services.ArticlePlayer
import com.g2k.heard.services.BookmarkStore
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardSurfaceVariant
import com.g2k.heard.ui.theme.HeardTextSecondary
import com.g2k.heard.ui.theme.HeardType

// ── Top bar ──────────────────────────────────────────────────────────────

@Composable
internal fun ArticleTitle(article: Article, accentColor: Color) {
    Text(
        article.newspaper.shortName,
        color = accentColor,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
internal fun BackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = HeardNavy)
    }
}

/** Bookmark toggle, then listen, which turns into stop while this article is being read aloud. */
@Composable
internal fun ArticleActions(articleId: String, isBookmarked: Boolean, article: Article, context: Context) {
    val playing by ArticlePlayer.currentArticle.collectAsState()
    val isListening = playing?.id == articleId
    IconButton(onClick = { BookmarkStore.toggle(articleId) }) {
        Icon(
            if (isBookmarked) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
            contentDescription = if (isBookmarked) "Remove bookmark" else "Bookmark",
            tint = HeardNavy,
        )
    }
    IconButton(onClick = { if (isListening) ArticlePlayer.stop() else ArticlePlayer.play(article) }) {
        Icon(
            if (isListening) Icons.Filled.Stop else Icons.Filled.Headphones,
            contentDescription = if (isListening) "Stop listening" else "Listen",
            tint = HeardNavy,
        )
    }
}

// ── List items ───────────────────────────────────────────────────────────

// Offline or while loading, the placeholder holds the image's place in the paper's colour.
@Composable
internal fun ArticleImage(context: Context, article: Article) {
    val placeholder = ColorPainter(article.newspaper.accentColor.copy(alpha = 0.15f))
    AsyncImage(
        model = ImageRequest.Builder(context).data(article.imageURL).crossfade(true).build(),
        contentDescription = null,
        placeholder = placeholder,
        error = placeholder,
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxWidth().height(220.dp),
    )
}

// The paper's name and town, above the section label that opens the article's own item.
@Composable
internal fun ArticleBody(article: Article, accentColor: Color) {
    Text(
        "${article.newspaper.displayName} · ${article.newspaper.location}".uppercase(),
        style = HeardType.kicker,
        color = accentColor,
        modifier = Modifier.fillMaxWidth().background(HeardSurface).padding(start = 20.dp, end = 20.dp, top = 16.dp),
    )
}

// The article's text and its Share, Read and Subscribe buttons.
@Composable
internal fun LazyItemScope.ArticleFooter(article: Article, accentColor: Color, context: Context) {
    with(ArticleDetailItemContent(article, accentColor, context)) { invoke() }
}

// ── Pieces of ArticleDetailItemContent ───────────────────────────────────

@Composable
internal fun CategoryChips(article: Article) {
    article.categories.forEach {
        Text(
            it,
            style = MaterialTheme.typography.labelSmall,
            color = HeardTextSecondary,
            modifier = Modifier
                .background(HeardSurfaceVariant, RoundedCornerShape(12.dp))
                .padding(horizontal = 10.dp, vertical = 4.dp),
        )
    }
}

@Composable
internal fun ShareLabel(accentColor: Color) {
    Icon(Icons.Filled.Share, contentDescription = null, modifier = Modifier.size(18.dp), tint = accentColor)
    Spacer(Modifier.width(8.dp))
    Text("Share", color = accentColor)
}

@Composable
internal fun ReadArticleLabel(article: Article) {
    Text("Read full article at ${article.newspaper.shortName}")
}

@Composable
internal fun SubscribeLabel(article: Article) {
    Text("Subscribe to ${article.newspaper.shortName}")
}
