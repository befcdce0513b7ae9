/*
 * Defines the tabs as a sealed class whose objects each pair a route from HeardRoutes with a
 * display label and a Material icon.
 */
package com.g2k.heard.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.graphics.vector.ImageVector

sealed class HeardTab(val route: String, val label: String, val icon: ImageVector) {
    object Feed : HeardTab(HeardRoutes.FEED, "Feed", Icons.Filled.Home)
    object Search : HeardTab(HeardRoutes.SEARCH, "Search", Icons.Filled.Search)
    object Radio : HeardTab(HeardRoutes.RADIO, "Radio", Icons.Filled.Radio)
    /**
     * The label is shortened to "Gov", while the route stays "government".
     */
    object Government : HeardTab(HeardRoutes.GOVERNMENT, "Gov", Icons.Filled.AccountBalance)
    object More : HeardTab(HeardRoutes.MORE, "More", Icons.Filled.MoreHoriz)

    companion object {
        /**
         * Lists all five tab objects in a fixed order. A new tab object must also be added here to
         * appear in this list.
         */
        val all = listOf(Feed, Search, Radio, Government, More)
    }
}
