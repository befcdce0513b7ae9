/*
 * Checks two store rules. First, the read-state set keeps only the newest 5000 ids. Second,
 * pausing the activity empties Coil's in-memory image cache.
 */
package com.g2k.heard.services

import android.graphics.Bitmap
import androidx.lifecycle.Lifecycle
import coil.imageLoader
import coil.memory.MemoryCache
import com.g2k.heard.appContext
import com.g2k.heard.launchAfterOnboarding
import com.g2k.heard.stubs.HeardRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HeardRunner::class)
class StoreRulesTest {
    @Test
    fun readSetKeepsTheNewest5000() {
        // This marks 5001 ids, id-0 to id-5000, one more than the cap, so only the oldest, id-0,
        // drops out.
        repeat(5001) { ReadStateStore.markAsRead("id-$it") }
        assertEquals(5000, ReadStateStore.readIds.value.size)
        assertFalse(ReadStateStore.isRead("id-0"))
        assertTrue(ReadStateStore.isRead("id-5000"))
    }

    @Test
    fun pausingDropsTheImageMemoryCache() {
        val scenario = launchAfterOnboarding()
        val cache = appContext.imageLoader.memoryCache!!
        // A 4x4 bitmap is enough to give the cache exactly one entry.
        cache[MemoryCache.Key("k")] = MemoryCache.Value(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        assertEquals(1, cache.keys.size)
        // From the resumed state, moving down to STARTED runs onPause, after which the cache must
        // be empty.
        scenario.moveToState(Lifecycle.State.STARTED)
        assertEquals(0, cache.keys.size)
    }
}
