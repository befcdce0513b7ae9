// The start: runs Heard as a user starts it (the manifest's HeardApplication and MainActivity) in
// Robolectric against FeedStandIn, picks a paper on the first-run onboarding, waits for the feed,
// prints the screen's texts and writes target/heard-start.png.
// Run: mvn -B test -Dtest=HeardStart [-Dheard.paper="The Daily Dispatch"]
package com.g2k.heard.stubs

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.g2k.heard.MainActivity
import com.g2k.heard.pickPaper
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(HeardRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HeardStart {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val paper = System.getProperty("heard.paper") ?: "All papers"
        // The splash gives way to the onboarding list of papers on a first run.
        rule.pickPaper(paper)

        val headlines = FeedStandIn.items.map { it.title }.toSet()
        val headline = SemanticsMatcher("a stand-in headline") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text in headlines } == true
        }
        val filled = runCatching {
            rule.waitUntil(60_000) { rule.onAllNodes(headline).fetchSemanticsNodes().isNotEmpty() }
        }.isSuccess
        rule.waitForIdle()

        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::texts).forEach(::println)

        // captureToImage waits for a frame that never comes under Robolectric, so the window is copied.
        val window = rule.activity.window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        File("target/heard-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/heard-start.png")
        assertTrue("No stand-in headline showed within 60 s", filled)
    }
}
