package com.g2k.heard.services

import android.content.Context
import android.content.SharedPreferences
import com.g2k.heard.data.HardcodedData
import com.g2k.heard.data.models.LocalAd

/**
 * Rotates the sponsored local ads and counts how often each one is shown.
 */
object AdManager {
    private const val PREFS_NAME = "heard_ads"
    private const val KEY_IMPRESSIONS_PREFIX = "impressions_"

    private var prefs: SharedPreferences? = null
    private var nextIndex = 0

    fun initialize(context: Context) {
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /** Each call takes the next ad in turn, wrapping around after the last one. */
    fun nextAd(): LocalAd {
        val ads = HardcodedData.demoAds
        val ad = ads[nextIndex % ads.size]
        nextIndex = (nextIndex + 1) % ads.size
        return ad
    }

    fun recordImpression(id: String) {
        val p = prefs ?: return
        val key = KEY_IMPRESSIONS_PREFIX + id
        p.edit().putInt(key, p.getInt(key, 0) + 1).apply()
    }
}
