package com.g2k.heard.services

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Publishes the selected tab index so that any screen
 * can switch tabs programmatically.
 */
object TabRouter {
    private val _selectedTab = MutableStateFlow(0)
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()

    /**
     * Any Int is accepted without a bounds check; the initial value is 0.
     */
    fun selectTab(index: Int) {
        _selectedTab.value = index
    }
}
