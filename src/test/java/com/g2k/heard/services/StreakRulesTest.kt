package com.g2k.heard.services

import android.content.Context
import com.g2k.heard.appContext
import com.g2k.heard.data.serializers.DateParseUtil
import com.g2k.heard.idleUntil
import com.g2k.heard.stubs.HeardRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HeardRunner::class)
class StreakRulesTest {
    // The last open is moved back instead of the clock, since the store reads the real time.
    private fun lastOpenedDaysAgo(days: Int) {
        val day = DateParseUtil.dayKey(System.currentTimeMillis() - days * 86_400_000L)
        appContext.getSharedPreferences("heard_streak", Context.MODE_PRIVATE).edit().putString("last_open_day", day).commit()
    }

    @Test
    fun streakGrowsDailyCelebratesMilestonesAndResetsAfterAGap() {
        // The app's start counts today, off the main thread; a second open the same day adds nothing.
        idleUntil("the start's open") { StreakStore.currentStreak.value == 1 }
        StreakStore.recordOpen()
        assertEquals(1, StreakStore.currentStreak.value)
        repeat(6) {
            assertFalse(StreakStore.showCelebration.value)
            lastOpenedDaysAgo(1)
            StreakStore.recordOpen()
        }
        assertEquals(7, StreakStore.currentStreak.value)
        assertTrue(StreakStore.showCelebration.value)
        StreakStore.dismissCelebration()
        lastOpenedDaysAgo(2)
        StreakStore.recordOpen()
        assertEquals(1, StreakStore.currentStreak.value)
        assertEquals(7, StreakStore.longestStreak.value)
        assertFalse(StreakStore.showCelebration.value)
    }
}
