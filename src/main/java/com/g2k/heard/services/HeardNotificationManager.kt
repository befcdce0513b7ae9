package com.g2k.heard.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/**
 * Owns the notification channel the app posts on: the playback service's now-playing notification.
 */
object HeardNotificationManager {
    const val PLAYBACK_CHANNEL_ID = "heard_playback"

    fun initialize(context: Context) {
        // Creating a channel that already exists changes nothing, so every start may call this.
        val channel = NotificationChannel(PLAYBACK_CHANNEL_ID, "Radio playback", NotificationManager.IMPORTANCE_LOW)
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
}
