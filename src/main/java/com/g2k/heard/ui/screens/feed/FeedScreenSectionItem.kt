/*
 * Shows the section picker row, tinted with the paper's accent color, and sends each chosen
 * section to the article store.
 */
package com.g2k.heard.ui.screens.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.g2k.heard.data.models.ArticleSection
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.ui.theme.HeardGold

/**
 * With no paper, the tint falls back to HeardGold.
 */
@Composable
internal fun LazyItemScope.FeedScreenSectionItem(
    selectedSection: State<ArticleSection?>,
    myPaper: State<Newspaper?>,
) = SectionPicker(selectedSection.value, myPaper.value?.accentColor ?: HeardGold) {
    ArticleStore.selectSection(it)
}
