package com.g2k.heard.stubs

import org.robolectric.RobolectricTestRunner

/**
 * Runs Heard's tests in Robolectric with the newspapers' stand-in already up: its companion starts
 * FeedStandIn once per JVM, before any sandbox or Application starts, because the app's http client
 * reads the proxy and trust store settings once, when it is built.
 */
class HeardRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    companion object {
        init { FeedStandIn.start() }
    }
}
