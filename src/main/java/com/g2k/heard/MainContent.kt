package com.g2k.heard

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.ui.HeardApp
import com.g2k.heard.ui.screens.PaperPicker
import com.g2k.heard.ui.theme.HeardBackground
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardTextSecondary
import com.g2k.heard.ui.theme.HeardType
import kotlinx.coroutines.delay

/** The splash, then on first run the onboarding, then the app itself. */
@Composable
fun MainContent(
    prefs: SharedPreferences,
    showSplash: Boolean,
    onSplashFinished: () -> Unit,
    showOnboarding: Boolean,
    onOnboardingComplete: () -> Unit,
    deepLink: String?,
    onDeepLinkHandled: () -> Unit,
) {
    when {
        showSplash -> HeardSplash(onSplashFinished)
        showOnboarding -> Onboarding { paper ->
            ArticleStore.setSelectedPaper(paper)
            prefs.edit().putBoolean("onboarding_complete", true).apply()
            onOnboardingComplete()
        }
        else -> HeardApp(deepLink, onDeepLinkHandled)
    }
}

@Composable
private fun HeardSplash(onFinished: () -> Unit) {
    // The wordmark stays for a moment after the system splash, then gives way to the app.
    LaunchedEffect(Unit) {
        delay(1_000)
        onFinished()
    }
    Box(Modifier.fillMaxSize().background(HeardNavy), contentAlignment = Alignment.Center) {
        Text("Heard", color = Color.White, style = HeardType.masthead)
    }
}

@Composable
private fun Onboarding(onChoose: (Newspaper?) -> Unit) {
    Column(Modifier.fillMaxSize().background(HeardBackground).systemBarsPadding()) {
        Text("Welcome to Heard", Modifier.padding(start = 20.dp, top = 24.dp, end = 20.dp), color = HeardNavy, style = HeardType.masthead)
        Text(
            "Choose your paper. You can change it later in Settings.",
            Modifier.padding(20.dp),
            color = HeardTextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        PaperPicker(selected = null, onSelect = onChoose)
    }
}
