/*
 * Builds the home feed screen as one scrolling list inside a pull-to-refresh box. It reads state
 * flows from ArticleStore, StreakStore, RadioPlayer and HistoryStore and turns them into list
 * items in a fixed order: masthead, section picker, an optional radio banner, the briefing, an
 * optional On This Day and hero article, then articles grouped by day, and last the paging and
 * footer items. Paging is judged by comparing the articles visible on the current pages with every
 * article in my paper for the selected section. The smaller composables below draw the masthead,
 * section chips, streak badge, radio banner and footer cards.
 */
package com.g2k.heard.ui.screens.feed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.g2k.heard.data.HardcodedData
import com.g2k.heard.data.models.ArticleSection
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.data.models.RadioStation
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.services.HistoryStore
import com.g2k.heard.services.RadioPlayer
import com.g2k.heard.services.StreakStore
import com.g2k.heard.ui.theme.HeardBackground
import com.g2k.heard.ui.theme.HeardGold
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextSecondary
import kotlinx.coroutines.launch

/**
 * Navigation is left to the caller through the four callbacks, and article clicks pass only the
 * article id; the screen itself holds just the banner dismissal flag and a coroutine scope.
 */
@Composable
fun FeedScreen(
    onArticleClick: (String) -> Unit,
    onRadioClick: () -> Unit,
    onGovernmentClick: () -> Unit,
    onSearchClick: () -> Unit,
) {
    // Each collectAsState subscribes while the screen is composed, and a new emission recomposes
    // whatever reads the delegated value.
    val allArticles by ArticleStore.allArticles.collectAsState()
    val isLoading by ArticleStore.isLoading.collectAsState()
    // The list items read the section, briefing, paper and streak from their State, so those are
    // held as State here and each flow is collected once.
    val selectedSectionState = ArticleStore.selectedSection.collectAsState()
    val selectedSection by selectedSectionState
    val dailyBriefingState = ArticleStore.dailyBriefing.collectAsState()
    val dailyBriefing by dailyBriefingState
    val heroArticle by ArticleStore.heroArticle.collectAsState()
    val currentPage by ArticleStore.currentPage.collectAsState()
    val myPaperState = ArticleStore.myPaper.collectAsState()
    val myPaper by myPaperState
    val streak = StreakStore.currentStreak.collectAsState()
    val currentStation by RadioPlayer.currentStation.collectAsState()
    val isRadioPlaying by RadioPlayer.isPlaying.collectAsState()
    val onThisDayArticle by HistoryStore.onThisDayArticle.collectAsState()

    // Compute home radio station and dismissible banner state
    val homeStation = remember(myPaper) {
        // With no paper there is no home station, so the radio banner cannot show. The scan of the
        // station list reruns only when myPaper changes.
        myPaper?.let { paper ->
            HardcodedData.radioStations.firstOrNull {
                // The county must equal the text before the first comma of the paper's location,
                // trimmed and ignoring case, or the location must contain the station's city.
                // For "Marion, Ohio" the county compared is "Marion". The first station in list
                // order that matches wins.
                it.county.equals(paper.location.substringBefore(",").trim(), ignoreCase = true) ||
                    paper.location.contains(it.city, ignoreCase = true)
            }
        }
    }
    // Plain remember keeps the dismissal only while FeedScreen stays in composition, so the banner
    // can come back after the screen is left or the activity is recreated.
    val radioBannerDismissed = remember { mutableStateOf(false) }

    // Refresh coroutines run in this composition-bound scope, so they are cancelled if the screen
    // leaves composition mid-refresh.
    val scope = rememberCoroutineScope()
    val pullRefreshState = rememberPullToRefreshState()

    // Group articles by day for section headers.
    val groupedArticles = remember(allArticles, selectedSection, currentPage) {
        // The grouping is recomputed only when one of these three keys changes; between changes
        // the cached map is reused on every recomposition.
        ArticleStore.articlesGroupedByDate()
    }
    // Reverse so newest day is at top
    val sortedDayKeys = groupedArticles.keys.toList().sortedDescending()

    // More pages remain while fewer articles are shown than my paper has in the current section
    val visibleCount = remember(currentPage, allArticles, selectedSection) {
        // The visible count depends on the page, so currentPage is a key here but not for the
        // total below, which does not change with paging.
        ArticleStore.visibleArticles().size
    }
    val totalCount = remember(allArticles, selectedSection, myPaper) {
        // The section is copied into a local val so the null check smart-casts it for the filter.
        val section = selectedSection
        val mine = ArticleStore.myArticles()
        (if (section != null) mine.filter { it.section == section } else mine).size
    }
    // For example, if my paper has 30 articles with 12 in the selected section and 10 are visible,
    // hasMore is true; once 12 are visible it turns false and the end-of-feed section replaces the
    // loading footer.
    val hasMore = visibleCount < totalCount

    // The spinner follows ArticleStore.isLoading rather than tracking this pull alone, so a load
    // started elsewhere also shows it. Pulling launches refreshFeed in the screen's scope.
    PullToRefreshBox(
        isRefreshing = isLoading,
        onRefresh = { scope.launch { refreshFeed() } },
        modifier = Modifier
            .fillMaxSize()
            .background(HeardBackground),
        state = pullRefreshState,
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 16.dp),
        ) {
            // Masthead
            item {
                FeedScreenMastheadItem(
                    myPaper = myPaperState,
                    streak = streak,
                )
            }

            // Section filter picker
            item {
                FeedScreenSectionItem(
                    selectedSection = selectedSectionState,
                    myPaper = myPaperState,
                )
            }

            // Radio promo banner — dismissible
            if (!radioBannerDismissed.value && !isRadioPlaying && homeStation != null) {
                item {
                    FeedScreenRadioItem(
                        station = homeStation,
                        onRadioClick = onRadioClick,
                        radioBannerDismissed = radioBannerDismissed,
                    )
                }
            }

            // Daily Briefing
            if (dailyBriefing.isNotEmpty()) {
                item {
                    FeedScreenBriefingItem(
                        dailyBriefing = dailyBriefingState,
                        selectedSection = selectedSectionState,
                        onArticleClick = onArticleClick,
                    )
                }
            }

            // On This Day
            onThisDayArticle?.let { otd ->
                item {
                    FeedScreenOnThisDayItem(
                        article = otd,
                        onArticleClick = onArticleClick,
                    )
                }
            }

            // Hero article — only when not already in briefing
            heroArticle?.let { hero ->
                if (hero.id !in dailyBriefing.map { it.id }) {
                    item {
                        FeedScreenHeroItem(
                            article = hero,
                            onArticleClick = onArticleClick,
                        )
                    }
                }
            }

            // Articles grouped by day with section headers.
            sortedDayKeys.forEach { dayKey ->
                val dayArticles = groupedArticles[dayKey] ?: return@forEach
                if (dayArticles.isEmpty()) return@forEach
                // LazyColumn needs every key to be unique, so an article id that appears twice in
                // the list would throw. The "header_" prefix keeps header keys apart from article
                // ids.
                item(key = "header_$dayKey") {
                    DayHeader(
                        day = dayArticles.firstOrNull()?.let {
                            // The header date is taken from the day's first article; the list is
                            // known to be non-empty here because empty days returned early.
                            DateParseUtil.articleDate(it)
                        },
                        count = dayArticles.size,
                    )
                }
                items(dayArticles, key = { it.id }) { article ->
                    EnhancedArticleRow(
                        article = article,
                        onClick = { onArticleClick(article.id) },
                    )
                }
            }

            // Lazy loading footer
            if (hasMore) {
                // The footer is added whenever hasMore is true; this screen does not itself
                // request the next page.
                item { LoadingFooter() }
            }

            // End of feed
            if (!hasMore && allArticles.isNotEmpty()) {
                item {
                    EndOfFeedSection(
                        onRadioClick = onRadioClick,
                        onGovernmentClick = onGovernmentClick,
                        onSearchClick = onSearchClick,
                    )
                }
            }

            // Footer
            item { FooterSection() }
            // The footer items are always added, whatever the paging state.
            item { JffBadgeFooter() }
            item { FeedFooterRow() }
        }
    }
}

// Masthead with the paper's logo (or name), today's date and the reading streak.
@Composable
internal fun FeedMasthead(paper: Newspaper?, streak: Int, onSettingsClick: () -> Unit) {
    val context = LocalContext.current

    // check for custom logo
    val logoResId = remember(paper?.logoDrawableName) {
        paper?.logoDrawableName?.let { name ->
            context.resources.getIdentifier(name, "drawable", context.packageName)
                .takeIf { it != 0 }
        }
    }

    Column(
        modifier = Modifier
            // stretch to full width
            .fillMaxWidth()
            .background(HeardSurface)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Without a resolved logo the paper's name is shown in upper case, or "HEARD" when there
        // is no paper.
        if (logoResId != null) {
            Image(
                painter = painterResource(id = logoResId),
                contentDescription = "${paper?.displayName} logo",
                modifier = Modifier
                    .height(44.dp)
                    .widthIn(max = 220.dp),
                contentScale = ContentScale.Fit
            )
        } else {
            Text(
                text = paper?.displayName?.uppercase() ?: "HEARD",
                color = HeardNavy,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineLarge
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = DateParseUtil.formatMasthead(System.currentTimeMillis()).uppercase(),
                color = HeardTextSecondary,
                style = MaterialTheme.typography.labelSmall
            )
            // A streak of zero or less shows no badge.
            if (streak > 0) {
                StreakBadge(streak = streak)
            }
        }
        HorizontalDivider(
            modifier = Modifier.padding(top = 8.dp),
            color = HeardTextSecondary.copy(alpha = 0.15f)
        )
    }
}

/**
 * Shows an "All" chip that selects null, then one chip per ArticleSection entry in declaration
 * order. It holds no state: the selection is passed in and each tap is reported through
 * onSectionSelected, so the caller must update selectedSection for the highlight to move.
 */
@Composable
internal fun SectionPicker(
    selectedSection: ArticleSection?,
    accentColor: Color,
    onSectionSelected: (ArticleSection?) -> Unit,
) {
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .background(HeardSurface)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentPadding = PaddingValues(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            // "All" chip
            AllSectionChip(
                isSelected = selectedSection == null,
                accentColor = accentColor,
                onClick = { onSectionSelected(null) },
            )
        }
        items(ArticleSection.entries) { section ->
            SectionChip(
                section = section,
                isSelected = section == selectedSection,
                onClick = { onSectionSelected(section) },
            )
        }
    }
}

@Composable
private fun StreakBadge(streak: Int) {
    Row(
        modifier = Modifier
            .background(HeardGold.copy(alpha = 0.15f), RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("🔥", style = MaterialTheme.typography.labelMedium)
        Text(
            streak.toString(),
            color = HeardGold,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Shows a one-line promo for the station with separate play and dismiss actions. It only invokes
 * the callbacks, so hiding the banner after a dismissal is up to the caller.
 */
@Composable
internal fun FeedRadioBanner(
    station: RadioStation,
    onPlay: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Padding, then background, then padding again insets the tinted rounded background from the
    // screen edges by the outer padding and keeps the content off its edges by the inner padding;
    // swapping the order would change both.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .background(station.accentColor.copy(alpha = 0.06f), RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(
            imageVector = Icons.Filled.Radio,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = station.accentColor,
        )
        // The weighted column takes the leftover width, which pushes the play and dismiss buttons
        // to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "${station.callSign} is live",
                color = HeardNavy,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = station.frequency,
                color = HeardTextSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Play button
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(station.accentColor, RoundedCornerShape(16.dp))
                .clickable(onClick = onPlay),
            contentAlignment = Alignment.Center,
        ) {
            // The play icon carries the content description because the clickable Box around it
            // has none of its own.
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = "Play ${station.callSign}",
                modifier = Modifier.size(18.dp),
                tint = Color.White,
            )
        }
        // Dismiss X
        IconButton(
            onClick = onDismiss,
            modifier = Modifier.size(32.dp),
        ) {
            DismissIcon()
        }
    }
}

/**
 * Wraps the promo content in a full-width rounded card with a fixed container colour that does not
 * follow the theme or any station accent.
 */
@Composable
private fun G2KPromoCard(modifier: Modifier = Modifier) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF1B365D),
        ),
    ) {
        PromoCardContent()
    }
}

// The footer part of the feed: the sponsored local ad, then the app's own promo.
@Composable
internal fun FooterSection() {
    // The ad and promo cards are stacked with 12 dp between them inside the shared footer padding.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AdBannerCard()
        G2KPromoCard()
    }
}
