/*
 * Counts consecutive calendar days on which recordOpen is called, keeping the current and longest
 * streaks in SharedPreferences and exposing them, plus a celebration flag, as StateFlows.
 * initialize loads the stored counts once. recordOpen then compares the stored last-open day key
 * with today's and yesterday's keys from DateParseUtil to extend, restart or skip the streak.
 * updateStreak writes all three values in one edit and updates the flows. It also raises the flag
 * when the new streak lands on a milestone, and dismissCelebration clears it.
 */
package com.g2k.heard.services

import android.content.Context
import android.content.SharedPreferences

import com.g2k.heard.data.serializers.DateParseUtil

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks consecutive-day app-open streaks. Persisted in SharedPreferences.
 */
object StreakStore {
    private const val PREFS_NAME = "heard_streak"
    private const val KEY_CURRENT_STREAK = "current_streak"
    private const val KEY_LONGEST_STREAK = "longest_streak"
    private const val KEY_LAST_OPEN_DAY = "last_open_day"

    /**
     * Only an exact hit counts: a streak moving from 29 to 30 celebrates, but 31 does not.
     */
    val milestones: Set<Int> = setOf(7, 14, 30, 60, 100)

    private val _currentStreak = MutableStateFlow(0)
    val currentStreak: StateFlow<Int> = _currentStreak.asStateFlow()

    private val _longestStreak = MutableStateFlow(0)
    val longestStreak: StateFlow<Int> = _longestStreak.asStateFlow()

    private val _showCelebration = MutableStateFlow(false)
    val showCelebration: StateFlow<Boolean> = _showCelebration.asStateFlow()

    private var prefs: SharedPreferences? = null

    fun initialize(context: Context) {
        if (prefs != null) return
        prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        loadState()
    }

    private fun requirePrefs(): SharedPreferences =
        checkNotNull(prefs) { "StreakStore not initialized. Call initialize(context) first." }

    private fun loadState() {
        val p = requirePrefs()
        // The last-open day is not cached; recordOpen reads it from prefs on each call.
        _currentStreak.value = p.getInt(KEY_CURRENT_STREAK, 0)
        _longestStreak.value = p.getInt(KEY_LONGEST_STREAK, 0)
    }

    fun recordOpen() {
        val p = requirePrefs()
        val now = System.currentTimeMillis()
        val todayKey = DateParseUtil.dayKey(now)

        val lastDay = p.getString(KEY_LAST_OPEN_DAY, null)
        // No stored day means no earlier open, so the streak starts at 1.
        if (lastDay == null) {
            updateStreak(p, todayKey, 1)
            return
        }
        if (lastDay == todayKey) return // Already counted

        // Yesterday is the calendar day before today, also after a 23- or 25-hour daylight-saving
        // day. An open on that day extends the streak; any older day resets it to 1.
        val yesterdayKey = DateParseUtil.yesterdayKey(now)
        if (lastDay == yesterdayKey) {
            // Example: a streak of 6 whose last open was yesterday becomes 7, which is a
            // milestone.
            updateStreak(p, todayKey, _currentStreak.value + 1)
        } else {
            updateStreak(p, todayKey, 1)
        }
    }

    private fun updateStreak(prefs: SharedPreferences, todayKey: String, newStreak: Int) {
        // The longest value only grows: with a longest of 10 and a reset to 1, it stays 10.
        val newLongest = maxOf(_longestStreak.value, newStreak)
        val isMilestone = newStreak in milestones

        prefs.edit()
            .putInt(KEY_CURRENT_STREAK, newStreak)
            .putInt(KEY_LONGEST_STREAK, newLongest)
            .putString(KEY_LAST_OPEN_DAY, todayKey)
            .apply()

        _currentStreak.value = newStreak
        _longestStreak.value = newLongest

        // The flag is set here and cleared only by dismissCelebration, so it stays true across
        // later opens until dismissed.
        if (isMilestone) {
            _showCelebration.value = true
        }
    }

    fun dismissCelebration() {
        _showCelebration.value = false
    }
}
