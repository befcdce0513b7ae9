/*
 * Supplies one archive article per calendar day for an "on this day" feature and publishes it
 * through a StateFlow. initialize opens the preferences once and starts loadOrFetch on an IO
 * coroutine, and refresh starts it again. loadOrFetch first tries the JSON cached under today's
 * day key. Otherwise it searches RSSFeedService for today's month and day in a few random past
 * years across the listed papers, then caches and publishes the first usable hit.
 */
package com.g2k.heard.services

import android.content.Context
import android.content.SharedPreferences
import com.g2k.heard.data.models.Article
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.data.serializers.DateParseUtil
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

object HistoryStore {
    private const val PREFS_NAME = "heard_history"
    private const val KEY_PREFIX_ARTICLE = "on_this_day_"

    /**
     * DAILY_DISPATCH is in this list too; loadOrFetch moves it to the front and searches the rest
     * in list order.
     */
    private val bloxPapers = listOf(
        Newspaper.DAILY_DISPATCH, Newspaper.SANFORD_HERALD, Newspaper.WARREN_RECORD,
        Newspaper.COURIER_TIMES, Newspaper.GALAX_GAZETTE, Newspaper.INDEPENDENCE_DECLARATION
    )

    /**
     * ignoreUnknownKeys lets cached JSON that has extra fields still decode, and encodeDefaults
     * writes default-valued fields so they survive the round trip.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Stays null until initialize, so it also serves as the one-time init guard; cache reads and
     * writes do nothing while it is null.
     */
    private var prefs: SharedPreferences? = null
    /**
     * SupervisorJob keeps one failed load from cancelling the scope for later launches; each
     * launch switches to Dispatchers.IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _onThisDayArticle = MutableStateFlow<Article?>(null)
    val onThisDayArticle: StateFlow<Article?> = _onThisDayArticle.asStateFlow()

    fun initialize(context: Context) {
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        scope.launch(Dispatchers.IO) { loadOrFetch() }
    }

    private fun todayKey(): String {
        // DateParseUtil makes a formatter per call, so the IO threads of initialize and refresh
        // never share one; its Locale.US keeps the key in ASCII digits whatever the device locale.
        return DateParseUtil.dayKey(System.currentTimeMillis())
    }

    private fun loadCached(): Article? {
        val key = KEY_PREFIX_ARTICLE + todayKey()
        // A missing entry, or JSON that no longer decodes, gives null, which makes loadOrFetch
        // search again.
        val raw = prefs?.getString(key, null) ?: return null
        return try {
            json.decodeFromString(Article.serializer(), raw)
        } catch (_: Exception) { null }
    }

    private fun saveToCache(article: Article) {
        val key = KEY_PREFIX_ARTICLE + todayKey()
        try {
            val raw = json.encodeToString(Article.serializer(), article)
            prefs?.edit()?.putString(key, raw)?.apply()
        } catch (_: Exception) {}
    }

    private suspend fun loadOrFetch() {
        // Return cached if available
        loadCached()?.let { _onThisDayArticle.value = it; return }

        // Fetch from archive using today's month/day, multiple years and papers
        val cal = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1; May gives 4 + 1 = 5, formatted as "05".
        val month = String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1)
        val day = String.format(Locale.US, "%02d", cal.get(Calendar.DAY_OF_MONTH))
        val currentYear = cal.get(Calendar.YEAR)
        // The range stops before the current year, so only past years are searched; take(3) picks
        // up to three distinct years in random order, or fewer if the range is shorter.
        val yearOptions = (2012 until currentYear).shuffled()
        val yearsToTry = yearOptions.take(3)
        // Daily Dispatch first, then the rest
        val papersToTry = listOf(Newspaper.DAILY_DISPATCH) + (bloxPapers.minus(Newspaper.DAILY_DISPATCH))
        var found: Article? = null
        for (y in yearsToTry) {
            for (paper in papersToTry) {
                try {
                    // Passing the same value as start and end limits the search to that single
                    // day; an exception for one paper is swallowed and the next paper is tried.
                    val arts = RSSFeedService.searchArticles(paper, null, null, "$y-$month-$day", "$y-$month-$day", 10, 0)
                    val a = arts.firstOrNull { it.title.isNotBlank() && it.articleURL.isNotBlank() }
                    // This break leaves only the paper loop; the check after the loop stops the
                    // year loop.
                    if (a != null) { found = a; break }
                } catch (_: Exception) {}
            }
            if (found != null) break
        }
        // When no paper gives a hit, the cache and the flow stay unchanged, so the next load
        // searches again with new random years.
        found?.let {
            saveToCache(it)
            _onThisDayArticle.value = it
        }
    }

    fun refresh() {
        scope.launch(Dispatchers.IO) { loadOrFetch() }
    }
}
