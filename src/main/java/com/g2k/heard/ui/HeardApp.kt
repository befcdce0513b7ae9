/*
 * Builds the app's root screen: a Scaffold whose bottom bar appears only on tab routes, a mini
 * player that slides in above the content, a NavHost with every route and its URI deep link, and a
 * streak celebration drawn over everything. Tab state runs both ways through TabRouter. Each
 * destination change reports a tab index, and each selected index becomes a tab navigation, so
 * TabRouter and the back stack stay matched. An incoming deep link is consumed once, either as a
 * tab selection or as a route pushed on top. The More tab's list screen leads on to the saved and
 * settings routes.
 */
package com.g2k.heard.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.g2k.heard.services.RadioPlayer
import com.g2k.heard.services.StreakStore
import com.g2k.heard.services.TabRouter
import com.g2k.heard.ui.screens.StreakCelebrationView
import com.g2k.heard.ui.theme.HeardGold
import com.g2k.heard.ui.theme.HeardNavy
import com.g2k.heard.ui.theme.HeardSurface
import com.g2k.heard.ui.theme.HeardTextPrimary
import com.g2k.heard.ui.theme.HeardTextSecondary

/**
 * Root Composable — hosts NavHost with all routes, bottom nav bar,
 * mini-player overlay, and streak celebration.
 */
@Composable
fun HeardApp(deepLink: String?, onDeepLinkHandled: () -> Unit) {
    // rememberNavController keeps one controller across recompositions, and both effects below
    // capture that same instance.
    val navController = rememberNavController()
    // These three values are read from the RadioPlayer and StreakStore singletons' state flows, so
    // any change in playback or streak state recomposes this root.
    val isMiniPlayerVisible by RadioPlayer.isMiniPlayerVisible.collectAsState()
    val currentStation by RadioPlayer.currentStation.collectAsState()
    val showCelebration by StreakStore.showCelebration.collectAsState()

    // The back stack entry is observed, so currentRoute, the bar's visibility and its highlighted
    // item follow every navigation. currentRoute is the route pattern, such as
    // "articleDetail/{articleId}", not the filled-in path.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    // Only exact tab routes show the bar, so it is hidden on "saved", "settings", "login",
    // "paywall" and articles. A null route also hides it.
    val showBottomNav = currentRoute in HeardTab.all.map { it.route }

    // A Box around the Scaffold lets the celebration cover the bottom bar as well as the content.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            bottomBar = {
                if (showBottomNav) {
                    HeardBottomNavBar(
                        navController = navController,
                        currentRoute = currentRoute
                    )
                }
            }
        ) { innerPadding ->
            Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                // Mini player pinned at top of content area
                AnimatedVisibility(
                    visible = isMiniPlayerVisible && currentStation != null,
                    enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
                    exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
                ) {
                    // Both conditions must hold, so a visible flag with no station set shows
                    // nothing.
                    miniPlayer(
                        station = currentStation,
                        onOpenFullPlayer = {
                            navController.navigate("radio") {
                                // launchSingleTop keeps repeated taps while already on "radio"
                                // from stacking copies of the radio screen.
                                launchSingleTop = true
                            }
                        }
                    )
                }

                // Navigation host fills the remaining space
                HeardNavHost(
                    navController = navController,
                    modifier = Modifier.weight(1f).fillMaxWidth()
                )
            }
        }

        // Streak celebration overlay — shown above everything
        if (showCelebration) {
            // This is drawn last inside the Box, so it lies over the Scaffold, and it stays until
            // StreakStore clears showCelebration.
            StreakCelebrationView(
                onDismiss = { StreakStore.dismissCelebration() }
            )
        }
    }

    // Keyed on Unit, so this runs once when HeardApp enters composition, not on recomposition:
    // it follows TabRouter's selected tab, navigating as the bottom bar does.
    LaunchedEffect(Unit) {
        // TabRouter mirrors the shown route (-1 off the tabs), so selecting the tab last chosen
        // from a detail route such as "saved" is still a change.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            TabRouter.selectTab(HeardTab.all.indexOfFirst { it.route == destination.route })
        }
        // collect suspends for as long as the composition lives, so the listener must be added
        // before this line or it would never be reached.
        TabRouter.selectedTab.collect { index ->
            val route = HeardTab.all.getOrNull(index)?.route
            // This check breaks a loop. A navigation fires the listener, which selects that same
            // index, and here the route is already shown, so nothing happens. It also drops the -1
            // the listener sends for non-tab routes, because getOrNull(-1) is null.
            if (route != null && route != navController.currentDestination?.route) {
                navController.navigate(route) {
                    // Popping to the start destination ("feed") with saveState saves each tab's
                    // own stack. restoreState brings that stack back when the tab is chosen again.
                    // launchSingleTop avoids a duplicate if the tab is already on top.
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }
    }

    // A deep link opens once: tab links switch tabs through TabRouter (whose follower above starts
    // first), others open on top; handing it back clears it, so the same link can come again.
    LaunchedEffect(deepLink) {
        val link = deepLink ?: return@LaunchedEffect
        // Only an exact match counts. For example, "articleDetail/42" gives -1 and is navigated
        // directly, filling articleId with "42". "saved" is likewise pushed on top.
        val tab = HeardTab.all.indexOfFirst { it.route == link }
        if (tab >= 0) TabRouter.selectTab(tab) else navController.navigate(link) { launchSingleTop = true }
        // This runs after either branch, so the caller can reset its value to null. The key then
        // changes, and the rerun returns at once on null.
        onDeepLinkHandled()
    }
}

@Composable
private fun HeardNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
) {
    NavHost(
        navController = navController,
        startDestination = "feed",
        modifier = modifier
    ) {
        composable(
            route = "feed",
            deepLinks = listOf(navDeepLink { uriPattern = "g2kheard://feed" })
        ) {
            feedScreen(navController = navController)
        }

        composable(
            route = "search",
            deepLinks = listOf(navDeepLink { uriPattern = "g2kheard://search" })
        ) {
            searchScreen(navController = navController)
        }

        composable(
            route = "radio",
            deepLinks = listOf(navDeepLink { uriPattern = "g2kheard://radio" })
        ) {
            radioScreen()
        }

        composable(
            route = "government",
            deepLinks = listOf(navDeepLink { uriPattern = "g2kheard://government" })
        ) {
            governmentScreen()
        }

        composable(
            route = "more",
            deepLinks = listOf(navDeepLink { uriPattern = "g2kheard://more" })
        ) {
            moreTabScreen(navController = navController)
        }

        // Detail routes (not in bottom tabs)
        composable(
            route = "saved",
            deepLinks = listOf(navDeepLink { uriPattern = "g2kheard://saved" })
        ) {
            savedScreen(navController = navController)
        }

        // The in-app route has the shape "articleDetail/<id>" while the URI has "article/<id>".
        // Both fill the string argument articleId.
        composable(
            route = "articleDetail/{articleId}",
            arguments = listOf(
                navArgument("articleId") { type = NavType.StringType }
            ),
            deepLinks = listOf(
                navDeepLink { uriPattern = "g2kheard://article/{articleId}" }
            )
        ) {
            articleDetailScreen(navController = navController)
        }

        composable("settings") {
            settingsScreen(navController = navController)
        }

        composable("login") {
            loginScreen(navController = navController)
        }

        composable("paywall") {
            paywallScreen(navController = navController)
        }
    }
}

/**
 * Each item navigates with the same options as the TabRouter follower in HeardApp. A tap and a
 * programmatic tab switch therefore leave the same back stack, and the destination listener then
 * reports the new index to TabRouter.
 */
@Composable
private fun HeardBottomNavBar(
    navController: NavHostController,
    currentRoute: String?,
) {
    NavigationBar(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
        containerColor = HeardSurface,
        contentColor = HeardTextSecondary,
        tonalElevation = 0.dp
    ) {
        // Items follow HeardTab.all's order, which is also the order behind the indexes sent to
        // TabRouter. isSelected further counts More as selected while on "saved" or "settings".
        HeardTab.all.forEach { tab ->
            val isSelected = currentRoute == tab.route ||
                    (tab is HeardTab.More &&
                            currentRoute in listOf("saved", "settings"))

            NavigationBarItem(
                selected = isSelected,
                onClick = {
                    navController.navigate(tab.route) {
                        popUpTo(navController.graph.findStartDestination().id) {
                            saveState = true
                        }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { tabIcon(tab) },
                label = { tabLabel(tab) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = HeardGold,
                    selectedTextColor = HeardGold,
                    indicatorColor = Color.Transparent,
                    unselectedIconColor = HeardTextSecondary,
                    unselectedTextColor = HeardTextSecondary
                )
            )
        }
    }
}

/**
 * Lays out the More tab's list: a grey page with a bold title, then one surface-coloured block
 * holding the Saved and Settings rows with a divider between them.
 */
@Composable
private fun MoreScreen(
    onSavedClick: () -> Unit,
    onSettingsClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF2F2F7))
    ) {
        Text(
            text = "More",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 20.dp),
            color = HeardNavy,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )

        Column(
            modifier = Modifier.fillMaxWidth().background(HeardSurface)
        ) {
            MoreRow(
                icon = Icons.Filled.Bookmark,
                label = "Saved",
                onClick = onSavedClick
            )

            // The start inset of 56dp begins the divider past the icon circle, which ends at 48dp
            // (16dp row padding plus the 32dp circle).
            HorizontalDivider(
                modifier = Modifier.padding(start = 56.dp),
                color = HeardTextSecondary.copy(alpha = 0.12f)
            )

            MoreRow(
                icon = Icons.Filled.Settings,
                label = "Settings",
                onClick = onSettingsClick
            )
        }
    }
}

/**
 * Draws one tappable row: a gold icon in a tinted 32dp circle, the label, and a trailing chevron.
 */
@Composable
private fun MoreRow(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the whole padded row takes taps and shows the ripple, not
    // just its inner content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(HeardGold.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // Both icons pass a null contentDescription, while the label Text names the row for
            // accessibility.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = HeardGold
            )
        }

        // weight(1f) gives the label all leftover width, which pushes the chevron to the row's
        // end.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = HeardTextPrimary,
            style = MaterialTheme.typography.bodyLarge
        )

        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = HeardTextSecondary.copy(alpha = 0.4f)
        )
    }
}

/**
 * Adapts MoreScreen to the NavHost. Its two callbacks push the routes named by HeardRoutes.SAVED
 * and HeardRoutes.SETTINGS onto the current stack with default options, without the popUpTo and
 * single-top settings used for tabs.
 */
@Composable
private fun moreTabScreen(navController: NavHostController) = MoreScreen(
    onSavedClick = { navController.navigate(HeardRoutes.SAVED) },
    onSettingsClick = { navController.navigate(HeardRoutes.SETTINGS) },
)
