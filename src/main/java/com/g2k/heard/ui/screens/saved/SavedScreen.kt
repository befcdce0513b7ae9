/*
 * Lists the articles the user has bookmarked by keeping the article store entries whose id is in
 * the bookmark store's id collection. Both stores are read as state, so a new emission from either
 * one recomposes the screen and recomputes the list. When nothing matches, an empty state is shown
 * instead, and its button switches to the first tab through TabRouter. Tapping a listed article
 * passes its id to the caller.
 */
package com.g2k.heard.ui.screens.saved

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.services.BookmarkStore
import com.g2k.heard.services.TabRouter
import com.g2k.heard.ui.theme.HeardBackground
import com.g2k.heard.ui.theme.HeardGold
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardTextSecondary

@Composable
fun SavedScreen(onArticleClick: (String) -> Unit) {
    // Collecting both flows here means that adding or removing a bookmark elsewhere updates this
    // screen with no explicit refresh.
    val bookmarkedIds by BookmarkStore.bookmarkedIds.collectAsState()
    val allArticles by ArticleStore.allArticles.collectAsState()
    // The order follows allArticles, not the order in which bookmarks were made. For example,
    // articles a, b, c with bookmarks {c, a} give [a, c]. A bookmarked id with no matching article
    // is dropped, so it never appears as a row.
    val savedArticles = allArticles.filter { it.id in bookmarkedIds }

    // The check is on the filtered list, so bookmarks that point only at articles missing from the
    // store still lead to the empty state.
    if (savedArticles.isEmpty()) {
        SavedEmptyState()
        // Returning early skips the header and the list, so the empty state fills the whole screen
        // on its own.
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HeardBackground),
    ) {
        Text(
            text = "Saved",
            style = MaterialTheme.typography.headlineLarge,
            color = HeardNavy,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
        )

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Keying rows by article id lets Compose keep each row's state tied to its article
            // when a bookmark is removed and the list shifts.
            items(savedArticles, key = { it.id }) { article ->
                SavedArticleItem(article = article, onArticleClick = onArticleClick)
            }
        }
    }
}

@Composable
private fun SavedEmptyState() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(HeardBackground),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A null content description marks the icon as decorative, and the texts below carry
            // the message.
            Icon(
                imageVector = Icons.Filled.Bookmark,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = HeardTextSecondary.copy(alpha = 0.4f),
            )
            Text(
                text = "No saved articles yet",
                style = MaterialTheme.typography.titleLarge,
                color = HeardNavy,
                textAlign = TextAlign.Center,
            )
            Text(
                text = "Bookmark articles from your feed to read them later.",
                style = MaterialTheme.typography.bodyMedium,
                color = HeardTextSecondary,
                textAlign = TextAlign.Center,
            )
            // Takes the reader to the Feed tab; HeardApp follows TabRouter.
            Button(
                onClick = { TabRouter.selectTab(0) },
                colors = ButtonDefaults.buttonColors(containerColor = HeardGold),
                shape = RoundedCornerShape(8.dp),
            ) { SavedEmptyButtonLabel() }
        }
    }
}
