/*
 * Sets up the app's process-wide services when the process starts. onCreate passes the application
 * context to each singleton's initialize method, one after another on the main thread. It then
 * starts a background coroutine that records an app open for streak tracking. That coroutine is
 * launched only after every initialize call has returned, so StreakStore is already set up when
 * recordOpen runs.
 */
package com.g2k.heard

import android.app.Application
import android.util.Log
import com.g2k.heard.services.AdManager
import com.g2k.heard.services.ArticlePlayer
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.services.AuthManager
import com.g2k.heard.services.BookmarkStore
import com.g2k.heard.services.HeardNotificationManager
import com.g2k.heard.services.HistoryStore
import com.g2k.heard.services.RadioPlayer
import com.g2k.heard.services.ReadStateStore
import com.g2k.heard.services.StreakStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class HeardApplication : Application() {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and nothing cancels the
     * scope itself, so it lasts as long as the process; launch below overrides the Main dispatcher
     * with IO.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate() {
        super.onCreate()

        AuthManager.initialize(this)
        ArticleStore.initialize(this)
        BookmarkStore.initialize(this)
        ReadStateStore.initialize(this)
        HistoryStore.initialize(this)
        RadioPlayer.initialize(this)
        ArticlePlayer.initialize(this)
        AdManager.initialize(this)
        StreakStore.initialize(this)
        HeardNotificationManager.initialize(this)

        // Remaining startup work runs on the IO dispatcher
        appScope.launch(Dispatchers.IO) {
            try {
                // Record the open for streak tracking.
                StreakStore.recordOpen()
            } catch (e: Exception) {
                Log.w("HeardApplication", "Bootstrap failed: ${e.message}")
            }
        }
    }
}
