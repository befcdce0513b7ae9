package com.g2k.heard

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.g2k.heard.services.ArticleStore
import org.robolectric.Shadows.shadowOf

// Shared steps of the job tests: the app runs as a user runs it, against the feed stand-in.

val appContext: Context get() = ApplicationProvider.getApplicationContext()

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 30_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Passes the splash and the first-run onboarding by tapping a paper, as a reader does. */
fun ComposeTestRule.pickPaper(name: String = "All papers") {
    waitForText("All papers")
    onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(name))
    onAllNodesWithText(name).onFirst().performClick()
}

/** Waits until the feed holds the stand-in's articles. */
fun ComposeTestRule.waitForFeed() {
    waitUntil(60_000) { ArticleStore.allArticles.value.isNotEmpty() }
    waitForIdle()
}

/** A later launch: onboarding was completed before, so the app opens on the main screen. */
fun launchAfterOnboarding(intent: Intent? = null): ActivityScenario<MainActivity> {
    appContext.getSharedPreferences("heard_app", Context.MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).commit()
    return if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
}

/** Runs the main thread's queue, where the stores post their work, until the condition holds. */
fun idleUntil(what: String, condition: () -> Boolean) {
    val end = System.nanoTime() + 60_000_000_000L
    while (!condition()) {
        check(System.nanoTime() < end) { "Timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
