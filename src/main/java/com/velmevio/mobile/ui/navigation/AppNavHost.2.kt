/*
 * Builds the app's root Compose navigation: a Scaffold whose bottom bar appears only while the
 * current route maps to a top-level tab, wrapping a NavHost with folder, pairing, friends,
 * activity and connect destinations. The pending pairing link is collected once here and passed to
 * the folder route. In management mode the select-desktop screen also receives it, and both can
 * consume it. A ConnectSessionViewModel created outside the graph is shared by destinations and
 * records the chosen desktop before navigating to prepare.
 */
package com.velmevio.mobile.ui.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.velmevio.mobile.connect.deeplink.PendingPairingLink
import com.velmevio.mobile.connect.domain.models.PairedDesktop
import com.velmevio.mobile.connect.ui.ConnectRoutes
import com.velmevio.mobile.connect.ui.ConnectSessionViewModel
import com.velmevio.mobile.connect.ui.PairingLinkConfirmedEffect
import com.velmevio.mobile.connect.ui.SelectDesktopScreen
import com.velmevio.mobile.connect.ui.SelectDesktopViewModel

@Composable
fun AppNavHost(
    dependencies: AppDependencies,
    pendingLink: PendingPairingLink,
    modifier: Modifier = Modifier,
) {
    val navController = rememberNavController()
    // Reading the back stack state here makes AppNavHost recompose on every navigation, so
    // currentRoute and topLevelTab follow the visible destination.
    val backStackEntry = navController.currentBackStackEntryAsState().value
    val currentRoute = backStackEntry?.destination?.route

    val pending by pendingLink.pending.collectAsState()
    // Keyed on pendingLink so the same callback instance survives recompositions and is rebuilt
    // only if a different link holder is passed.
    val onLinkConsumed = remember(pendingLink) { { pendingLink.consume() } }

    val connectDependencies = dependencies.connect
    // Obtained outside any NavHost destination, so it belongs to the enclosing owner and the same
    // instance is seen by every destination below.
    val connectSessionViewModel: ConnectSessionViewModel = viewModel()
    // Null when connect dependencies are absent, so FolderListRoute receives no active desktop id
    // in that case.
    val activeDesktopId = dependencies.connect?.activeDesktopId?.collectAsState()?.value

    // Null for routes with no matching tab, which leaves bottomBar empty and hides the navigation
    // bar.
    val topLevelTab = currentRoute?.topLevelTab()

    // Select-desktop destination; in management mode it also applies a confirmed pairing link.
    val selectDesktopRoute: @Composable (Boolean) -> Unit = { managementMode ->
        if (connectDependencies == null) {
            UnavailableScreen()
        } else {
            // Called inside a destination, so the view model is scoped to that back stack entry
            // and the factory runs only when the entry first needs one.
            val viewModel: SelectDesktopViewModel = viewModel(
                factory = viewModelFactory {
                    initializer {
                        SelectDesktopViewModel(
                            repository = connectDependencies.pairedDesktopRepository,
                            discovery = connectDependencies.desktopDiscovery,
                            pairingManager = connectDependencies.pairingManager,
                        )
                    }
                },
            )
            // The plain select-desktop route passes false, so only management mode reacts to a
            // pending pairing link.
            if (managementMode) {
                val onSelectFromLink = remember(viewModel) { viewModel::onPairingLinkConfirmed }
                val onOpenPrepareFromLink = remember(pendingLink) { pendingLink::consume }
                PairingLinkConfirmedEffect(
                    pending,
                    onSelectFromLink,
                    onOpenPrepareFromLink,
                )
            }

            SelectDesktopScreen(
                viewModel = viewModel,
                onBack = remember(navController) { { navController.popBackStack() } },
                onNavigateToPrepare = remember(connectSessionViewModel, navController) {
                    { desktop: PairedDesktop ->
                        connectSessionViewModel.setActiveDesktopId(desktop.desktopId)
                        // The active desktop is stored in the shared session view model before
                        // navigating, so it is already set when the prepare route is shown.
                        navController.navigate(ConnectRoutes.prepare(desktop.desktopId))
                    }
                },
                onOpenPaired = remember(navController) { { navController.navigate("connect/paired") } },
                onOpenHistory = remember(navController) { { navController.navigate("connect/history") } },
                managementMode = managementMode,
            )
        }
    }

    Scaffold(
        modifier = modifier,
        bottomBar = {
            topLevelTab?.let { tab ->
                AppNavigationBar(currentTab = tab, onTabSelected = { target ->
                    navController.navigate(target.route) {
                        // Pops back to the folders start while saving the popped tabs' stacks;
                        // launchSingleTop avoids stacking a duplicate on reselect, and
                        // restoreState brings a saved tab stack back.
                        popUpTo("folders") {
                            saveState = true
                        }
                        launchSingleTop = true
                        restoreState = true
                    }
                })
            }
        },
    ) { innerPadding ->
        val graphModifier = Modifier.padding(innerPadding)
        NavHost(
            navController = navController,
            startDestination = TOP_LEVEL_START_ROUTE,
            modifier = graphModifier,
        ) {
            composable(TopLevelTab.Folders.route) {
                FolderListRoute(
                    repository = dependencies.folderRepository,
                    navController = navController,
                    activeDesktopId = activeDesktopId,
                    pairingViewModel = remember(dependencies) {
                        // A remembered plain object, not a ViewModelStore entry, so it is
                        // recreated when this destination leaves composition; null if no factory
                        // is provided.
                        dependencies.pairingViewModelFactory?.create()
                    },
                    pendingLink = pending,
                    onLinkConsumed = onLinkConsumed,
                )
            }
            composable(TopLevelTab.Folders.pairRoute) {
                PairRoute(
                    pairingViewModel = remember(dependencies) {
                        // A separate remember, so the pair route gets its own instance, distinct
                        // from the one the folders route created.
                        dependencies.pairingViewModelFactory?.create()
                    },
                )
            }
            composable(ConnectRoutes.selectDesktop) { selectDesktopRoute(false) }
            composable(TopLevelTab.Friends.route) { FriendsRoute(viewModel = dependencies.friendsViewModel) }
            composable(TopLevelTab.Activity.route) { ActivityRoute(viewModel = dependencies.activityViewModel) }
            // Registers the remaining connect destinations, handing over dependencies.connect as
            // is, even when null.
            connect(
                dependencies = dependencies.connect,
                links = dependencies.links,
                controller = navController,
            )
        }
    }
}
