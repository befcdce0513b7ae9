/*
 * Checks that deep links open the right screen both at launch and when they reach the running
 * activity through onNewIntent. Each arrival is followed by one back press that must land on the
 * Feed tab, which proves the link pushed exactly one screen. The article case opens the same link
 * twice before that single press.
 */
package com.g2k.heard

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.stubs.HeardRunner
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HeardRunner::class)
class DeepLinkJobTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * The setClass call aims the intent at MainActivity, so no other app can resolve the g2kheard
     * link.
     */
    private fun link(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("g2kheard://$path")).setClass(appContext, MainActivity::class.java)

    // While the app runs, Android hands a link to the singleTop activity's onNewIntent.
    private fun arrive(path: String) =
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, link(path)) }

    /**
     * Looking for a node that is both selectable and carries the label matches the bottom-bar tab,
     * not other text with the same words.
     */
    private fun assertTab(label: String) = rule.onNode(hasText(label) and isSelectable()).assertIsSelected()

    // One back press from a screen a link opened shows the feed again (the bottom bar shows only on
    // a tab): the link opened once.
    private fun backToFeed() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("Gov")
        assertTab("Feed")
    }

    @Test
    fun linksOpenTheirScreenOnceAtLaunchAndWhileRunning() {
        scenario = launchAfterOnboarding(link("radio"))
        rule.waitForText("Local Radio")
        assertTab("Radio")
        backToFeed()

        arrive("saved")
        rule.waitForText("No saved articles yet")
        backToFeed()

        // The feed must be loaded before its first article's id and title can be read for the
        // article link.
        rule.waitForFeed()
        val article = ArticleStore.allArticles.value.first()
        arrive("article/${article.id}")
        rule.waitForText(article.title)
        // The same link arrives again, and the single back press in backToFeed must still reach
        // the feed.
        arrive("article/${article.id}")
        rule.waitForText(article.title)
        backToFeed()
        scenario.close()
    }
}
