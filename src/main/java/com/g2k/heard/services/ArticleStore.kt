/*
 * Keeps the app's article list, and the views derived from it, in StateFlows that the UI can
 * observe. initialize reads the saved paper, shows cached articles at once, then refreshes from
 * RSSFeedService and keeps refreshing on a timer. Each refresh merges new articles into the list
 * by id, saves the list to ArticleCache, and rebuilds the hero article and daily briefing.
 * Filtering by paper, section and page happens on demand in the read methods. Until initialize has
 * run, the saved paper reads as null and setSelectedPaper does nothing.
 */
package com.g2k.heard.services

import android.content.Context
import android.content.SharedPreferences
import com.g2k.heard.data.models.Article
import com.g2k.heard.data.models.ArticleSection
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.data.serializers.DateParseUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object ArticleStore {

    private const val PAGE_SIZE = 100
    /**
     * 15 × 60 × 1000 = 900,000 ms between background refreshes.
     */
    private const val AUTO_REFRESH_INTERVAL_MS = 15L * 60L * 1000L
    /**
     * refreshIfStale refetches only when the last cache write is more than 300,000 ms (5 minutes)
     * old.
     */
    private const val STALE_THRESHOLD_MS = 5L * 60L * 1000L
    private const val KEY_SELECTED_PAPER = "selected_paper"
    private const val APP_PREFS_NAME = "heard_app"

    /**
     * SupervisorJob keeps one failed launched coroutine from cancelling the scope and the other
     * coroutines in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var appPrefs: SharedPreferences

    // ── StateFlows ───────────────────────────────────────────────────────

    private val _allArticles = MutableStateFlow<List<Article>>(emptyList())
    val allArticles: StateFlow<List<Article>> = _allArticles.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _selectedSection = MutableStateFlow<ArticleSection?>(null)
    val selectedSection: StateFlow<ArticleSection?> = _selectedSection.asStateFlow()

    /**
     * The page index is zero-based, and the UI shows every page up to this one: page n shows (n +
     * 1) × PAGE_SIZE articles.
     */
    private val _currentPage = MutableStateFlow(0)
    val currentPage: StateFlow<Int> = _currentPage.asStateFlow()

    private val _dailyBriefing = MutableStateFlow<List<Article>>(emptyList())
    val dailyBriefing: StateFlow<List<Article>> = _dailyBriefing.asStateFlow()

    private val _heroArticle = MutableStateFlow<Article?>(null)
    val heroArticle: StateFlow<Article?> = _heroArticle.asStateFlow()

    private val _myPaper = MutableStateFlow<Newspaper?>(null)
    val myPaper: StateFlow<Newspaper?> = _myPaper.asStateFlow()

    /**
     * Makes initialize run only once; later calls are ignored, whatever context they pass.
     */
    private var initialized = false

    // ── Initialize ───────────────────────────────────────────────────────

    fun initialize(context: Context) {
        if (initialized) return
        initialized = true
        // Using the application context means the stored preferences never hold onto a short-lived
        // activity.
        appPrefs = context.applicationContext.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE)

        // Restore saved selected paper
        _myPaper.value = selectedPaper()

        ArticleCache.initialize(context)

        // Load cached articles instantly
        val cached = ArticleCache.load()
        // If the cache is null or empty, the list stays empty and the hero and briefing stay unset
        // until a refresh succeeds.
        if (!cached.isNullOrEmpty()) {
            _allArticles.value = cached
            computeDerived()
        }

        // Refresh from network
        scope.launch {
            refresh()
            // Runs after the first refresh finishes, so the first timed refresh comes 15 minutes
            // after that one.
            startAutoRefresh()
        }
    }

    internal suspend fun startAutoRefresh() {
        while (true) {
            delay(AUTO_REFRESH_INTERVAL_MS)
            // Any exception is swallowed so the endless loop keeps going.
            try { refresh() } catch (_: Exception) {}
        }
    }

    // ── Refresh ──────────────────────────────────────────────────────────

    suspend fun refresh() {
        // Stops a second refresh from starting while one is already running.
        if (_isLoading.value) return

        _isLoading.value = true
        _error.value = null

        try {
            val fetched = RSSFeedService.fetchAllFeeds(selectedPaper())
            if (fetched.isNotEmpty()) {
                // Merge with existing and deduplicate; sort newest first
                val existingById = _allArticles.value.associateBy { it.id }
                val freshById = fetched.associateBy { it.id }
                // In the map sum, fetched entries replace existing ones with the same id. Example:
                // 950 existing and 100 fetched, with 30 ids shared, give 1020 unique articles; the
                // 1000 newest are kept.
                val merged = (existingById + freshById).values.sortedByDescending { it.publishedDate }.take(1000)

                _allArticles.value = merged
                ArticleCache.save(merged)
            }

            // Runs even when nothing was fetched, so the "today" briefing still moves on when the
            // date changes.
            computeDerived()
        } catch (e: Exception) {
            _error.value = e.message ?: "Failed to refresh feeds"
        } finally {
            _isLoading.value = false
        }
    }

    fun refreshIfStale() {
        val lastRefresh = ArticleCache.lastCacheTime()
        val now = System.currentTimeMillis()
        if (now - lastRefresh > STALE_THRESHOLD_MS) {
            scope.launch { refresh() }
        }
    }

    // ── Selected paper persistence ───────────────────────────────────────

    private fun selectedPaper(): Newspaper? {
        if (!::appPrefs.isInitialized) return null
        val raw = appPrefs.getString(KEY_SELECTED_PAPER, null) ?: return null
        return try {
            // valueOf throws for a stored name that matches no constant; that case returns null,
            // which means no paper filter.
            Newspaper.valueOf(raw)
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    fun setSelectedPaper(newspaper: Newspaper?) {
        if (!::appPrefs.isInitialized) return
        if (newspaper == null) {
            appPrefs.edit().remove(KEY_SELECTED_PAPER).apply()
        } else {
            appPrefs.edit().putString(KEY_SELECTED_PAPER, newspaper.name).apply()
        }
        // Only updates the local state. No new fetch starts here; the next refresh fetches for the
        // new paper.
        _myPaper.value = newspaper
        _currentPage.value = 0
        computeDerived()
    }

    // ── Filtered data ────────────────────────────────────────────────────

    fun myArticles(): List<Article> {
        // Reads the preference on every call, not the _myPaper flow.
        val paper = selectedPaper()
        return if (paper != null) {
            _allArticles.value.filter { it.newspaper == paper }
        } else {
            _allArticles.value
        }
    }

    fun visibleArticles(): List<Article> {
        val section = _selectedSection.value
        val page = _currentPage.value

        val filtered = if (section != null) {
            myArticles().filter { it.section == section }
        } else {
            myArticles()
        }

        // Example: 250 matching articles at page 2 give min(300, 250) = 250. The result is a
        // growing prefix of the list, not one page on its own.
        val end = minOf((page + 1) * PAGE_SIZE, filtered.size)
        return filtered.take(end)
    }

    fun articlesGroupedByDate(): Map<String, List<Article>> {
        return visibleArticles()
            .groupBy { DateParseUtil.dayKey(it.publishedDate) }
            .toSortedMap(compareByDescending { it })
    }

    fun loadNextPage() {
        val section = _selectedSection.value
        val filtered = if (section != null) {
            myArticles().filter { it.section == section }
        } else {
            myArticles()
        }
        // For 250 articles this gives 249 / 100 = 2. For an empty list it gives -1 / 100 = 0, so
        // the page never moves past 0.
        val maxPage = (filtered.size - 1) / PAGE_SIZE
        if (_currentPage.value < maxPage) {
            _currentPage.value = _currentPage.value + 1
        }
    }

    fun selectSection(section: ArticleSection?) {
        _selectedSection.value = section
        // Goes back to page 0 so the new section starts from its first articles.
        _currentPage.value = 0
    }

    // ── Derived data ─────────────────────────────────────────────────────

    private fun computeDerived() {
        val mine = myArticles()
        // After a refresh the list is sorted newest first, so this is the newest article that has
        // a non-blank image.
        _heroArticle.value = mine.firstOrNull { !it.imageURL.isNullOrBlank() }

        val todayKey = DateParseUtil.dayKey(System.currentTimeMillis())
        val todayOnly = mine.filter { DateParseUtil.dayKey(it.publishedDate) == todayKey }

        _dailyBriefing.value = if (todayOnly.isNotEmpty()) {
            buildBriefing(todayOnly)
        } else {
            // If nothing was published today, the briefing is built from the 20 newest articles.
            buildBriefing(mine.take(20))
        }
    }

    // Up to five articles: one per priority section first, then filled in candidate order
    private fun buildBriefing(candidates: List<Article>): List<Article> {
        val picks = mutableListOf<Article>()
        val used = mutableSetOf<String>()

        val priorities = listOf(
            ArticleSection.LOCAL,
            ArticleSection.STATE,
            ArticleSection.NATIONAL,
            ArticleSection.INTERNATIONAL,
            ArticleSection.SPORTS
        )

        for (section in priorities) {
            if (picks.size >= 5) break
            // Example: for candidates LOCAL a, SPORTS b, LOCAL c, OPINION d, this pass picks a and
            // b. The fill loop then adds c and d, giving four articles.
            val match = candidates.firstOrNull { it.section == section && it.id !in used }
            if (match != null) {
                picks.add(match)
                used.add(match.id)
            }
        }

        for (a in candidates) {
            if (picks.size >= 5) break
            // The used id set stops an article taken in the priority pass from being added a
            // second time.
            if (a.id !in used) {
                picks.add(a)
                used.add(a.id)
            }
        }

        return picks
    }

    fun clearError() {
        _error.value = null
    }
}
