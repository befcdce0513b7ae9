/*
 * Process-wide radio controller that mirrors HeardPlaybackService state into StateFlows for the
 * UI. The service reports back through onServiceCreated, onPlaybackStateChanged and
 * onBufferingChanged. initialize must run first, because play returns early without a stored
 * context. play starts and binds the service; if no service instance is registered yet, the
 * station waits in pendingStation until the binding connects. Mini-player visibility is saved to
 * preferences and restored by initialize.
 */
package com.g2k.heard.services

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.IBinder
import com.g2k.heard.data.models.RadioStation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object RadioPlayer {
    private var prefs: SharedPreferences? = null
    private const val PREFS_NAME = "heard_radio"
    private const val KEY_MINI_PLAYER_VISIBLE = "mini_player_visible"

    private val _currentStation = MutableStateFlow<RadioStation?>(null)
    val currentStation: StateFlow<RadioStation?> = _currentStation.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    private val _isBuffering = MutableStateFlow(false)
    val isBuffering: StateFlow<Boolean> = _isBuffering.asStateFlow()

    private val _isMiniPlayerVisible = MutableStateFlow(false)
    val isMiniPlayerVisible: StateFlow<Boolean> = _isMiniPlayerVisible.asStateFlow()

    /**
     * Set only by onServiceCreated and cleared on disconnect; pause and togglePlayPause do nothing
     * while it is null.
     */
    private var playbackService: HeardPlaybackService? = null

    fun initialize(context: Context) {
        if (prefs != null) return
        applicationContext = context.applicationContext
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Restores the last saved visibility and falls back to false when nothing is stored.
        _isMiniPlayerVisible.value = prefs?.getBoolean(KEY_MINI_PLAYER_VISIBLE, false) ?: false
    }

    fun onServiceCreated(service: HeardPlaybackService) {
        playbackService = service
    }

    fun onPlaybackStateChanged(playing: Boolean) {
        _isPlaying.value = playing
    }

    fun onBufferingChanged(buffering: Boolean) {
        _isBuffering.value = buffering
    }

    fun play(station: RadioStation) {
        val ctx = applicationContext ?: return
        // The station and the mini player are shown before the service confirms playback;
        // isPlaying changes only through service callbacks.
        _currentStation.value = station
        setMiniPlayerVisible(true)
        // Start service and wire up
        val intent = Intent(ctx, HeardPlaybackService::class.java)
        ctx.startService(intent)
        ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        // A registered service plays right away; otherwise the station is kept for drainPending.
        playbackService?.playStation(station) ?: run {
            pendingStation = station
        }
    }

    fun pause() {
        playbackService?.pause()
    }

    fun stop() {
        // The flows and the saved visibility are reset here even when no service is registered.
        playbackService?.stop()
        _currentStation.value = null
        _isPlaying.value = false
        _isBuffering.value = false
        setMiniPlayerVisible(false)
    }

    fun togglePlayPause() {
        val svc = playbackService ?: return
        // Resuming calls playStation again with currentStation; with no station set, nothing
        // happens.
        if (svc.isPlaying) svc.pause() else _currentStation.value?.let { svc.playStation(it) }
    }

    fun setMiniPlayerVisible(visible: Boolean) {
        _isMiniPlayerVisible.value = visible
        prefs?.edit()?.putBoolean(KEY_MINI_PLAYER_VISIBLE, visible)?.apply()
    }

    private var applicationContext: Context? = null

    // Service connection
    private val serviceConnection = object : ServiceConnection {
        // The binder is not used; playback goes through the instance registered by
        // onServiceCreated.
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            drainPending()
        }
        override fun onServiceDisconnected(name: ComponentName?) {
            playbackService = null
        }
    }

    private var pendingStation: RadioStation? = null
    /**
     * pendingStation is cleared before playStation is called, so a queued station is handed over
     * only once.
     */
    fun drainPending() {
        pendingStation?.let { station ->
            pendingStation = null
            playbackService?.playStation(station)
        }
    }
}
