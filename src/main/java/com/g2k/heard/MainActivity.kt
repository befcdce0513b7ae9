package com.g2k.heard

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.imageLoader
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.services.DeepLinkHandler
import com.g2k.heard.services.StreakStore
import com.g2k.heard.ui.theme.HeardTheme

class MainActivity : ComponentActivity() {

    // Deep-link URL parsed from the launching or most recent intent.
    private val pendingDeepLink = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate so the splash theme is swapped
        // out correctly.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Capture any deep-link intent that launched the activity before setContent runs.
        pendingDeepLink.value = intent?.let { DeepLinkHandler.parseIntent(it) }
        // HeardApp opens the link; without the data the NavHost does not open it a second time
        // from the launch intent when its graph is set.
        intent?.data = null

        // Resume and pause fire on every return and exit, not only process start, so refresh and
        // streak logic run each time the user comes back.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> onAppForeground()
                Lifecycle.Event.ON_PAUSE -> onAppBackground()
                else -> {}
            }
        })

        setContent {
            val prefs = remember { getSharedPreferences("heard_app", MODE_PRIVATE) }
            var showSplash by remember { mutableStateOf(true) }
            // Onboarding shows until the "onboarding_complete" flag is true; a fresh install has
            // no flag and so sees it.
            var showOnboarding by remember { mutableStateOf(!prefs.getBoolean("onboarding_complete", false)) }

            // Light theme is forced regardless of the system setting.
            HeardTheme(darkTheme = false) {
                MainContent(
                    prefs = prefs,
                    showSplash = showSplash,
                    onSplashFinished = { showSplash = false },
                    showOnboarding = showOnboarding,
                    onOnboardingComplete = { showOnboarding = false },
                    deepLink = pendingDeepLink.value,
                    onDeepLinkHandled = { pendingDeepLink.value = null },
                )
            }
        }
    }

    // Parse deep-link intents delivered while the activity is already running.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps later reads of intent in step with the newest deep
        // link.
        setIntent(intent)
        pendingDeepLink.value = DeepLinkHandler.parseIntent(intent)
        // As at launch: a NavHost first composed after this would otherwise open it too.
        intent.data = null
    }

    private fun onAppForeground() {
        ArticleStore.refreshIfStale()
        // Also called from application startup, so a cold launch records an open twice; recordOpen
        // must tolerate repeat calls.
        StreakStore.recordOpen()
    }

    private fun onAppBackground() {
        // Dropping the in-memory image cache on pause frees memory while backgrounded; images
        // reload from disk or network on return.
        applicationContext.imageLoader.memoryCache?.clear()
    }
}
