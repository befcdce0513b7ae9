/*
 * Keeps the IDs of opened articles in memory as a StateFlow and mirrors each change to
 * SharedPreferences. initialize must run first: it loads the stored set, and markAsRead throws
 * without it when persisting. isRead and readIds read only the in-memory set.
 */
package com.g2k.heard.services

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks which articles the user has opened.
 *
 * Persisted as a bounded set of article IDs in SharedPreferences.
 */
object ReadStateStore {
    private const val PREFS_NAME = "heard_read_state"
    private const val KEY_READ_IDS = "read_ids"
    /**
     * Once the set is full, markAsRead trims it so that after adding it holds at most this many
     * IDs.
     */
    private const val MAX_READ_IDS = 5000

    private val _readIds = MutableStateFlow<Set<String>>(emptySet())
    val readIds: StateFlow<Set<String>> = _readIds.asStateFlow()

    private var prefs: SharedPreferences? = null

    fun initialize(context: Context) {
        // Repeat calls are ignored, so the stored set is loaded only once.
        if (prefs != null) return
        prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        _readIds.value = loadFromPrefs()
    }

    private fun requirePrefs(): SharedPreferences =
        checkNotNull(prefs) { "ReadStateStore not initialized. Call initialize(context) first." }

    private fun loadFromPrefs(): Set<String> {
        return requirePrefs().getStringSet(KEY_READ_IDS, emptySet()) ?: emptySet()
    }

    private fun persist(ids: Set<String>) {
        requirePrefs().edit().putStringSet(KEY_READ_IDS, ids).apply()
    }

    fun markAsRead(articleId: String) {
        val current = _readIds.value
        // An ID that is already read returns early, with no flow update and no write.
        if (current.contains(articleId)) return
        val updated = if (current.size >= MAX_READ_IDS) {
            // Drop entries from the front so the new ID fits within MAX_READ_IDS
            current.drop(current.size - MAX_READ_IDS + 1).toMutableSet().apply { add(articleId) }
        } else {
            current + articleId
        }
        _readIds.value = updated
        persist(updated)
    }

    fun isRead(articleId: String): Boolean = _readIds.value.contains(articleId)
}
