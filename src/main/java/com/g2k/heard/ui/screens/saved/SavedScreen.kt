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
import com.g2k.heard.ui.theme.heardBackground
import com.g2k.heard.ui.theme.heardGold
import com.g2k.heard.ui.theme.heardNavy
import com.g2k.heard.ui.theme.heardTextSecondary

@Composable
fun SavedScreen(onArticleClick: (String) -> Unit) {
    // Both flows are collected here, so a change to either the bookmark set or the article list
    // recomposes the screen and recomputes the saved list.
    val bookmarkedIds by BookmarkStore.bookmarkedIds.collectAsState()
    val allArticles by ArticleStore.allArticles.collectAsState()
    // The filter keeps the order of allArticles, not the order items were bookmarked; a bookmarked
    // id with no matching article is dropped silently.
    val savedArticles = allArticles.filter { it.id in bookmarkedIds }

    // The empty state replaces the whole screen, including the "Saved" heading; returning early
    // keeps the heading and list from being composed as well.
    if (savedArticles.isEmpty()) {
        SavedEmptyState()
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(heardBackground),
    ) {
        Text(
            text = "Saved",
            style = MaterialTheme.typography.headlineLarge,
            color = heardNavy,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
        )

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Keying by id lets the list keep item state and animate correctly when a bookmark is
            // removed; ids must be unique within savedArticles or LazyColumn throws.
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
            .background(heardBackground),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The icon is decorative, so a null content description keeps screen readers on the
            // two text lines below it.
            Icon(
                imageVector = Icons.Filled.Bookmark,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = heardTextSecondary.copy(alpha = 0.4f),
            )
            Text(
                text = "No saved articles yet",
                style = MaterialTheme.typography.titleLarge,
                color = heardNavy,
                textAlign = TextAlign.Center,
            )
            Text(
                text = "Bookmark articles from your feed to read them later.",
                style = MaterialTheme.typography.bodyMedium,
                color = heardTextSecondary,
                textAlign = TextAlign.Center,
            )
            // The click handler is empty, so tapping this button has no effect.
            Button(
                onClick = { },
                colors = ButtonDefaults.buttonColors(containerColor = heardGold),
                shape = RoundedCornerShape(8.dp),
            ) { SavedEmptyButtonLabel() }
        }
    }
}
