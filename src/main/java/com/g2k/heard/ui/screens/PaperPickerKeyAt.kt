package com.g2k.heard.ui.screens

// Adapts an item-based key function to an index-based one over the given list.
class PaperPickerKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
