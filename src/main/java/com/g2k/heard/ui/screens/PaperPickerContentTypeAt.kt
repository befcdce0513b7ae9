package com.g2k.heard.ui.screens

// Adapts an item-based content type function to an index-based one over the given list.
class PaperPickerContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be within items; the list lookup throws otherwise.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
