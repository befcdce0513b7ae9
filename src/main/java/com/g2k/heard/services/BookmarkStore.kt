package com.g2k.heard.services

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The ids of the articles the reader has bookmarked, persisted in SharedPreferences like
 * ReadStateStore.
 */
object BookmarkStore {
    private const val PREFS_NAME = "heard_bookmarks"
    private const val KEY_BOOKMARKED_IDS = "bookmarked_ids"

    private val _bookmarkedIds = MutableStateFlow<Set<String>>(emptySet())
    val bookmarkedIds: StateFlow<Set<String>> = _bookmarkedIds.asStateFlow()

    private var prefs: SharedPreferences? = null

    fun initialize(context: Context) {
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        _bookmarkedIds.value = prefs?.getStringSet(KEY_BOOKMARKED_IDS, emptySet()) ?: emptySet()
    }

    /** Adds the id when absent and removes it when present. */
    fun toggle(articleId: String) {
        val current = _bookmarkedIds.value
        val updated = if (articleId in current) current - articleId else current + articleId
        _bookmarkedIds.value = updated
        prefs?.edit()?.putStringSet(KEY_BOOKMARKED_IDS, updated)?.apply()
    }
}
