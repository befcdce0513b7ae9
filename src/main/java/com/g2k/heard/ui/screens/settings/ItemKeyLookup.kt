/*
 * Turns an item-to-key function into a lookup by index into the given list.
 */
package com.g2k.heard.ui.screens.settings

internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key.invoke(items[index])
}
