/*
 * Maps each article section to its accent colour and builds the filter chips for the feed's
 * section bar. The "All" chip and each section chip both go through one private FilterChip
 * wrapper. The only difference is where the colour comes from: the caller passes it for "All", and
 * sectionColor supplies it for a section.
 */
package com.g2k.heard.ui.screens.feed

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.g2k.heard.data.models.ArticleSection
import com.g2k.heard.ui.theme.SectionInternational
import com.g2k.heard.ui.theme.SectionLifestyle
import com.g2k.heard.ui.theme.SectionLocal
import com.g2k.heard.ui.theme.SectionNational
import com.g2k.heard.ui.theme.SectionObituaries
import com.g2k.heard.ui.theme.SectionOpinion
import com.g2k.heard.ui.theme.SectionOther
import com.g2k.heard.ui.theme.SectionSports
import com.g2k.heard.ui.theme.SectionState

/** The accent each section is drawn in, on its chip and on its articles' kickers. */
internal fun sectionColor(section: ArticleSection): Color = when (section) {
    // The when is an expression with no else branch. If a new ArticleSection entry is added
    // without a colour here, the code stops compiling.
    ArticleSection.LOCAL -> SectionLocal
    ArticleSection.STATE -> SectionState
    ArticleSection.NATIONAL -> SectionNational
    ArticleSection.INTERNATIONAL -> SectionInternational
    ArticleSection.SPORTS -> SectionSports
    ArticleSection.LIFESTYLE -> SectionLifestyle
    ArticleSection.OPINION -> SectionOpinion
    ArticleSection.OBITUARIES -> SectionObituaries
    ArticleSection.OTHER -> SectionOther
}

/**
 * "All" has no section of its own, so the caller chooses its accent colour.
 */
@Composable
internal fun AllSectionChip(isSelected: Boolean, accentColor: Color, onClick: () -> Unit) =
    FeedChip("All", accentColor, isSelected, onClick)

@Composable
internal fun SectionChip(section: ArticleSection, isSelected: Boolean, onClick: () -> Unit) =
    FeedChip(section.displayName, sectionColor(section), isSelected, onClick)

// A selected chip is filled with its colour; the others only take it for their label.
@Composable
private fun FeedChip(label: String, color: Color, isSelected: Boolean, onClick: () -> Unit) =
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = { Text(label) },
        colors = FilterChipDefaults.filterChipColors(
            labelColor = color,
            selectedContainerColor = color,
            selectedLabelColor = Color.White,
        ),
    )
