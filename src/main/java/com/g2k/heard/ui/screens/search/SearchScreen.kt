/*
 * Renders a search screen that sends a text query, an optional year and an optional single day to
 * RSSFeedService.searchArticles, then lists the articles that come back, fifty at a time. All
 * filter and result state lives in one composable. The local doSearch reads that state, runs the
 * request in a coroutine from the composition's scope, and writes results, paging offset and flags
 * back, which recomposes the result area. The lower area shows a landing view until the first
 * search finishes, a full-screen spinner while that first search runs, and afterwards a results
 * list with a count and a Load more button. Choosing a year in the menu or a date in the dialog
 * only sets a filter; it takes effect when a search is next started.
 */
package com.g2k.heard.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.g2k.heard.data.HardcodedData
import com.g2k.heard.data.models.Article
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.services.RSSFeedService
import com.g2k.heard.ui.theme.HeardBackground
import com.g2k.heard.ui.theme.HeardGold
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextSecondary

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.launch

/**
 * Takes only the click callback, which is passed unchanged to each ArticleItem. Everything else
 * the screen needs, it keeps as its own state.
 */
@Composable
fun SearchScreen(onArticleClick: (String) -> Unit) {
    // Tied to this composition, so a running search is cancelled when the screen leaves it.
    // doSearch launches every request in this scope.
    val scope = rememberCoroutineScope()
    // The search is saveable so it is still there when the reader comes back from an opened result;
    // the results are saved as ids and read back from the search's own results.
    val query = rememberSaveable { mutableStateOf("") }
    // Null means no year filter. It is set from the dropdown or from the Browse by Year buttons.
    val selectedYear: MutableState<Int?> = rememberSaveable { mutableStateOf(null) }
    // The selected day as epoch millis from the date picker, or null for no date.
    val selectedDateMillis: MutableState<Long?> = rememberSaveable { mutableStateOf(null) }
    // The menu, dialog and loading flags use plain remember, so after recreation they start as
    // false: the menu and dialog are closed and no spinner shows.
    val yearMenuExpanded = remember { mutableStateOf(false) }
    val datePickerVisible = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    // mapNotNull drops any id that RSSFeedService.searchedArticle cannot resolve. A restored list
    // can therefore be shorter than the saved one, while loadOffset keeps its saved value.
    val results: MutableState<List<Article>> = rememberSaveable(saver = listSaver({ it.value.map(Article::id) },
        { ids -> mutableStateOf(ids.mapNotNull(RSSFeedService::searchedArticle)) })) { mutableStateOf(emptyList()) }
    // Switches the lower area from the landing view to the results list. It becomes true once the
    // first search finishes, whether that search succeeded or failed.
    val hasSearched = rememberSaveable { mutableStateOf(false) }
    // The number of articles fetched so far for the current search. It is used as the offset of
    // the next Load more request.
    val loadOffset = rememberSaveable { mutableStateOf(0) }
    // True only when the last page came back full; see doSearch.
    val canLoadMore = rememberSaveable { mutableStateOf(false) }

    // Feeds both the year dropdown and the Browse by Year row, and each of them lists the years
    // newest first.
    val yearRange = HardcodedData.searchYearRange
    // The date picker reports the selected day as UTC midnight
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        // In a zone west of UTC, the same millis would format as the previous day.
        timeZone = TimeZone.getTimeZone("UTC")
    }

    // Returns null when no date is picked, so the request carries no date bounds. Otherwise the
    // same day string is sent as both start and end, which limits results to that one day.
    fun buildDateString(): String? =
        selectedDateMillis.value?.let { dateFormat.format(Date(it)) }

    // Refuses to start a second request while one is running, so a double tap or "Load more"
    // during a search cannot interleave offsets or results. isLoading is set before the coroutine
    // is launched, so two calls in the same frame cannot both pass this check.
    fun doSearch(append: Boolean = false) {
        if (isLoading.value) return
        isLoading.value = true
        scope.launch {
            try {
                val dateStr = buildDateString()
                val year = selectedYear.value
                // Picks the first Newspaper entry, in declared order, that is a BloxCMS paper
                // other than BBC_WORLD_NEWS. It falls back to DAILY_DISPATCH when none qualifies,
                // and every search goes to that one paper.
                val newspaper = Newspaper.entries
                    .filter { it != Newspaper.BBC_WORLD_NEWS && it.isBloxCMS }
                    .firstOrNull() ?: Newspaper.DAILY_DISPATCH

                // A blank or whitespace-only query is sent as null, so a year or date alone can
                // browse. A new search always starts at offset 0; Load more continues from
                // loadOffset.
                val newResults = RSSFeedService.searchArticles(
                    newspaper = newspaper,
                    query = query.value.ifBlank { null },
                    year = year,
                    startDate = dateStr,
                    endDate = dateStr,
                    limit = 50,
                    offset = if (append) loadOffset.value else 0
                )

                // Example: a first search returns 50, so loadOffset becomes 50 and Load more is
                // offered. The next call asks from offset 50 and gets 20 more, so 70 articles show
                // and loadOffset becomes 70.
                if (append) {
                    results.value = results.value + newResults
                    loadOffset.value += newResults.size
                } else {
                    results.value = newResults
                    loadOffset.value = newResults.size
                }
                // A page shorter than the limit of 50 is taken as the end of the results, so a
                // page of 20 hides Load more. A full page keeps the button, even if the next page
                // turns out empty.
                canLoadMore.value = newResults.size == 50
                hasSearched.value = true
            } catch (_: Exception) {
                // A failed new search shows no results rather than the previous search's.
                if (!append) {
                    results.value = emptyList()
                    canLoadMore.value = false
                }
                // After a failed Load more, the earlier results and canLoadMore stay as they were,
                // so the button remains available to try again.
                hasSearched.value = true
            } finally {
                // Runs on success, failure and cancellation, so the guard at the top of doSearch
                // never stays closed.
                isLoading.value = false
            }
        }
    }

    // Date picker dialog
    if (datePickerVisible.value) {
        // Created only while the dialog is shown, so each opening starts from the current
        // selection rather than from an earlier cancelled pick.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = selectedDateMillis.value
        )
        // Confirming copies the picker's selection, which may be null and then clears the date.
        // Dismissing or pressing Cancel leaves the stored date untouched.
        DatePickerDialog(
            onDismissRequest = { datePickerVisible.value = false },
            confirmButton = {
                TextButton(onClick = {
                    selectedDateMillis.value = datePickerState.selectedDateMillis
                    datePickerVisible.value = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { datePickerVisible.value = false }) { Text("Cancel") }
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HeardBackground)
    ) {
        // Header
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(HeardSurface)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                "Search",
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Bold,
                color = HeardNavy
            )

            // Search field
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text("Headlines, people, events...") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                shape = RoundedCornerShape(10.dp)
            )

            // Filters row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Year picker
                Box {
                    // Shows the chosen year or Any Year. Picking an entry only sets the filter and
                    // closes the menu; it does not start a search.
                    Button(
                        onClick = { yearMenuExpanded.value = true },
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = HeardNavy)
                    ) {
                        Text(
                            selectedYear.value?.toString() ?: "Any Year",
                            color = Color.White
                        )
                    }
                    DropdownMenu(
                        expanded = yearMenuExpanded.value,
                        onDismissRequest = { yearMenuExpanded.value = false }
                    ) {
                        DropdownMenuItem(
                            text = { Text("Any Year") },
                            onClick = { selectedYear.value = null; yearMenuExpanded.value = false }
                        )
                        yearRange.sortedDescending().forEach { year ->
                            DropdownMenuItem(
                                text = { Text(year.toString()) },
                                onClick = { selectedYear.value = year; yearMenuExpanded.value = false }
                            )
                        }
                    }
                }

                // Date picker button
                IconButton(onClick = { datePickerVisible.value = true }) {
                    // The gold tint marks that a date filter is active.
                    Icon(
                        Icons.Filled.CalendarToday,
                        contentDescription = "Pick date",
                        tint = if (selectedDateMillis.value != null) HeardGold else HeardTextSecondary
                    )
                }

                // Date chip (shows selected date, tap to clear)
                if (selectedDateMillis.value != null) {
                    // The date text takes the free width and pushes the Search button to the end,
                    // and tapping it clears the date. Without a date, the Spacer takes the same
                    // weight, so the button stays at the right edge either way.
                    val dateStr = buildDateString() ?: ""
                    Text(
                        dateStr,
                        color = HeardGold,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier
                            .weight(1f)
                            .clickable { selectedDateMillis.value = null }
                    )
                } else {
                    Spacer(Modifier.weight(1f))
                }

                // Starts a new first-page search with whatever filters are set. Unlike the button
                // in the landing view, it has no enabled check, so it can also run with no filters
                // at all.
                Button(
                    onClick = { loadOffset.value = 0; doSearch() },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = HeardGold)
                ) { Text("Search", color = Color.White) }
            }
        }

        // Results / empty state
        when {
            // The full-screen spinner appears only for the first search. Later searches keep the
            // results list and show a spinner inside it.
            isLoading.value && !hasSearched.value -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = HeardGold)
                }
            }
            // The landing view, shown before any search has finished.
            !hasSearched.value -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    item {
                        Column {
                            // Static text; nothing on this screen records past searches.
                            Text(
                                "Recent Searches",
                                style = MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.Bold,
                                color = HeardNavy
                            )
                            Spacer(Modifier.height(8.dp))
                            Text(
                                "No recent searches",
                                color = HeardTextSecondary,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }

                    // Quick browse by year
                    item {
                        Column {
                            Text(
                                "Browse by Year",
                                style = MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.Bold,
                                color = HeardNavy
                            )
                            Spacer(Modifier.height(8.dp))
                            Row(
                                modifier = Modifier.horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Each year button sets the year and searches at once, keeping the
                                // current query and date filters.
                                yearRange.sortedDescending().forEach { year ->
                                    Button(
                                        onClick = {
                                            selectedYear.value = year
                                            loadOffset.value = 0
                                            doSearch()
                                        },
                                        shape = RoundedCornerShape(8.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = HeardNavy)
                                    ) { Text(year.toString(), color = Color.White) }
                                }
                            }
                        }
                    }

                    item {
                        Column {
                            Text("Search Articles",
                                style = MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.Bold,
                                color = HeardNavy)
                            Spacer(Modifier.height(4.dp))
                            Text(
                                "Search across all articles — use year and/or date to filter. Keywords optional when a year is selected.",
                                style = MaterialTheme.typography.bodySmall,
                                color = HeardTextSecondary
                            )
                        }
                    }

                    item {
                        // Enabled only when at least one of query, year or date is set.
                        Button(
                            onClick = { loadOffset.value = 0; doSearch() },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = HeardNavy),
                            enabled = query.value.isNotBlank() || selectedYear.value != null || selectedDateMillis.value != null
                        ) {
                            Icon(Icons.Filled.Search, contentDescription = null)
                            Spacer(Modifier.width(8.dp))
                            // The first matching case wins. With a query, a date is named in
                            // preference to a year, and without a query a date also beats a year,
                            // even though every filter that is set gets sent. Example: with query,
                            // year and date all set, the label reads Search for: "query" on the
                            // date.
                            Text(when {
                                query.value.isNotBlank() && selectedDateMillis.value != null ->
                                    "Search for: \"${query.value}\" on ${buildDateString()}"
                                query.value.isNotBlank() && selectedYear.value != null ->
                                    "Search for: \"${query.value}\" in ${selectedYear.value}"
                                query.value.isNotBlank() -> "Search for: \"${query.value}\""
                                selectedDateMillis.value != null -> "Browse: ${buildDateString()}"
                                selectedYear.value != null -> "Browse all articles from ${selectedYear.value}"
                                else -> "Search Articles"
                            })
                        }
                    }
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The count is the number of articles loaded so far, not a total reported by
                    // the server.
                    item {
                        Text(
                            "${results.value.size} results",
                            style = MaterialTheme.typography.labelMedium,
                            color = HeardTextSecondary,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )
                    }
                    // During any search, including Load more, the spinner replaces the article
                    // rows, so existing results are hidden until the request ends.
                    if (isLoading.value) {
                        item {
                            Box(
                                Modifier.fillMaxWidth().padding(24.dp),
                                contentAlignment = Alignment.Center
                            ) { CircularProgressIndicator(color = HeardGold) }
                        }
                    } else {
                        // Rows are keyed by article id, and Compose requires these keys to be
                        // unique in the list, so appended pages must not repeat an article.
                        items(results.value, key = { it.id }) { article ->
                            ArticleItem(article, onArticleClick)
                        }
                    }
                    // Hidden while a request runs, and after any page of fewer than 50 articles.
                    if (canLoadMore.value && !isLoading.value) {
                        item {
                            FilledTonalButton(
                                onClick = { doSearch(append = true) },
                                modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                            ) { Text("Load more") }
                        }
                    }
                }
            }
        }
    }
}
