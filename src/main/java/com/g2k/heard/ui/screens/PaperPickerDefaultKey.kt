package com.g2k.heard.ui.screens

// Default per-item mapping that yields no value for any item.
object PaperPickerDefaultKey : (Any?) -> Any? {
    /**
     * Returning null for every item means no explicit key or content type is supplied.
     */
    override fun invoke(item: Any?): Any? = null
}
