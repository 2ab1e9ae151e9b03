package com.velmevio.mobile.ui.navigation

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.velmevio.mobile.connect.ConnectDependencies
import com.velmevio.mobile.connect.deeplink.PendingPairingLink
import com.velmevio.mobile.connect.ui.ConnectSessionViewModel
import com.velmevio.mobile.ui.gallery.GalleryDependencies
import com.velmevio.mobile.ui.organize.OrganizeDependencies
import com.velmevio.mobile.ui.organize.OrganizeSessionViewModel
import com.velmevio.mobile.ui.profiles.ProfileDependencies

// Sets up the navigation host: it creates the view models, the remembered navigation callbacks and
// the pairing-link effect, then lays out the scaffold with its bar and content.
@Composable
fun AppNavHost(
    controller: NavHostController = rememberNavController(),
    galleryDependencies: GalleryDependencies? = null,
    organizeDependencies: OrganizeDependencies? = null,
    profileDependencies: ProfileDependencies? = null,
    connectDependencies: ConnectDependencies? = null,
    pendingPairingLink: PendingPairingLink = remember { PendingPairingLink() },
) {
    val organizeModel: OrganizeSessionViewModel = viewModel()
    // The callback is remembered against the model and controller, so the same lambda instance
    // survives recompositions until one of them changes. It starts the flow before navigating, so
    // the organize screen opens with the refs already handed to the model.
    val startOrganize = remember(organizeModel, controller) {
        { refs: Set<MediaRef> ->
            organizeModel.startFlow(refs)
            controller.navigate("organize") {
                launchSingleTop = true
            }
        }
    }
    val connectModel: ConnectSessionViewModel = viewModel()
    val startConnect = remember(connectModel, controller) {
        { refs: Set<MediaRef> ->
            connectModel.startFlow(refs)
            controller.navigate("connect_graph") {
                launchSingleTop = true
            }
        }
    }
    // The State object, not its value, is passed down so that callees read the latest link state
    // themselves.
    val pendingLink = pendingPairingLink.state.collectAsState()
    val connectAvailable = connectDependencies != null

    // Opens connection management as soon as a pairing link waits for confirmation.
    LaunchedEffect(pendingLink.value, connectAvailable) {
        // This runs again whenever the link state or connect availability changes. It only
        // navigates when connect dependencies were supplied, and launchSingleTop keeps repeated
        // runs from stacking duplicate manage screens.
        if (pendingLink.value is PendingPairingLink.Pending.AwaitingConfirmation && connectAvailable) {
            controller.navigate("connect/manage") {
                launchSingleTop = true
            }
        }
    }

    val navigateConnect = remember(controller) {
        {
            controller.navigate("connect/manage") {
                launchSingleTop = true
            }
        }
    }
    val connectContent: @Composable (Boolean) -> Unit = { active: Boolean ->
        ConnectTabContent(
            connectDependencies,
            connectModel,
            pendingPairingLink,
            controller,
            pendingLink,
            active,
        )
    }
    // The route is null until the graph has a current entry, so TopLevelTab.forRoute must accept
    // null.
    val backStack by controller.currentBackStackEntryAsState()
    val currentRoute = backStack?.destination?.route
    val currentTab = TopLevelTab.forRoute(currentRoute)

    // All insets are zero, so innerPadding carries only the bottom bar's height and no system-bar
    // insets; content that needs those must apply them itself.
    Scaffold(
        bottomBar = {
            VelmeVioBottomBar(
                currentTab = currentTab,
                controller = controller,
            )
        },
        contentWindowInsets = WindowInsets(
            left = 0,
            top = 0,
            right = 0,
            bottom = 0,
        ),
    ) { innerPadding ->
        AppNavContent(
            controller = controller,
            galleryDependencies = galleryDependencies,
            connectDependencies = connectDependencies,
            navigateConnect = navigateConnect,
            organizeDependencies = organizeDependencies,
            startOrganize = startOrganize,
            startConnect = startConnect,
            organizeModel = organizeModel,
            profileDependencies = profileDependencies,
            connectModel = connectModel,
            connectAvailable = connectAvailable,
            pendingPairingLink = pendingPairingLink,
            connectContent = connectContent,
            pendingLink = pendingLink,
            innerPadding = innerPadding,
        )
    }
}
