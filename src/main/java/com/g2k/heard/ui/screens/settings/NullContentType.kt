/*
 * A shared content-type function that ignores its item and always returns null.
 */
package com.g2k.heard.ui.screens.settings

internal object NullContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
