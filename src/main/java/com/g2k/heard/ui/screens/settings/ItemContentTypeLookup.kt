/*
 * Turns an item-to-content-type function into a lookup by index into the given list.
 */
package com.g2k.heard.ui.screens.settings

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
