package com.g2k.heard.ui.screens

import com.g2k.heard.data.models.Newspaper

// Click handler that reports the bound paper to the selection callback.
internal class PaperSelectAction(
    private val onSelect: (Newspaper) -> Unit,
    private val paper: Newspaper
) : () -> Unit {
    /**
     * Keeps the same paper bound at construction, so each click reports that paper, not a later
     * one.
     */
    override fun invoke() {
        onSelect(paper)
    }
}
