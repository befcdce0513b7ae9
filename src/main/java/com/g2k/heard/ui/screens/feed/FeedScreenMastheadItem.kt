package com.g2k.heard.ui.screens.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.g2k.heard.data.models.Newspaper

/**
 * Reading both states here makes the item recompose when the paper or streak changes.
 */
@Composable
internal fun LazyItemScope.FeedScreenMastheadItem(
    myPaper: State<Newspaper?>,
    streak: State<Int>,
) = FeedMasthead(myPaper.value, streak.value) {
    // The masthead has no click action on the feed.
}
