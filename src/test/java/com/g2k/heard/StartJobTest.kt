/*
 * Checks a first and a later launch of MainActivity. The first shows a splash, then the paper
 * picker, then five tabs, and it stores the paper, the finished onboarding and a one-day streak in
 * preferences. The second, with the last open moved back a day, skips onboarding and raises the
 * streak to two.
 */
package com.g2k.heard

import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.g2k.heard.data.models.Newspaper
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.services.ArticleStore
import com.g2k.heard.services.StreakStore
import com.g2k.heard.stubs.HeardRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HeardRunner::class)
class StartJobTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Gathers the text of every node whose role is Tab, in tree order, so the result checks tab
     * order as well as labels; a node with several text entries is joined into one string.
     */
    private fun tabLabels() = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }

    @Test
    fun firstLaunchAsksForThePaperThenLaterLaunchesOpenTheTabs() {
        val prefs = appContext.getSharedPreferences("heard_app", Context.MODE_PRIVATE)
        // The clock stands still so the splash can be seen before it gives way.
        rule.mainClock.autoAdvance = false
        val first = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Heard").assertExists()
        // While the clock is held, the welcome text must be absent, which proves the splash comes
        // before onboarding.
        rule.onAllNodesWithText("Welcome to Heard").assertCountEquals(0)
        rule.mainClock.autoAdvance = true
        rule.waitForText("Welcome to Heard")
        rule.pickPaper("The Daily Dispatch")
        rule.waitForText("Gov")
        assertEquals(listOf("Feed", "Search", "Radio", "Gov", "More"), tabLabels())
        assertEquals(Newspaper.DAILY_DISPATCH, ArticleStore.myPaper.value)
        assertEquals("DAILY_DISPATCH", prefs.getString("selected_paper", null))
        assertTrue(prefs.getBoolean("onboarding_complete", false))
        // The streak is only waited for, up to ten seconds, because it reaches one some time after
        // the tabs appear.
        rule.waitUntil(10_000) { StreakStore.currentStreak.value == 1 }
        first.close()

        // The next day's launch goes straight to the tabs and counts that day's open.
        appContext.getSharedPreferences("heard_streak", Context.MODE_PRIVATE).edit()
            .putString("last_open_day", DateParseUtil.dayKey(System.currentTimeMillis() - 86_400_000L)).commit()
        // use closes this scenario when the block ends, even if an assertion inside fails.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("Gov")
            rule.onAllNodesWithText("Welcome to Heard").assertCountEquals(0)
            assertEquals(5, tabLabels().size)
            // Yesterday's open followed by today's makes two days in a row.
            assertEquals(2, StreakStore.currentStreak.value)
        }
    }
}
