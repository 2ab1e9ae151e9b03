package com.velmevio.mobile.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.organize.DestinationRules
import com.velmevio.mobile.ui.gallery.GalleryDependencies
import com.velmevio.mobile.ui.gallery.GalleryViewModel
import com.velmevio.mobile.ui.organize.DestinationViewModel
import com.velmevio.mobile.ui.organize.ExecutionScreen
import com.velmevio.mobile.ui.organize.ExecutionViewModel
import com.velmevio.mobile.ui.organize.HistoryScreen
import com.velmevio.mobile.ui.organize.HistoryViewModel
import com.velmevio.mobile.ui.organize.OrganizeDependencies
import com.velmevio.mobile.ui.organize.OrganizeFlowViewModel
import com.velmevio.mobile.ui.organize.OrganizeSessionViewModel
import com.velmevio.mobile.ui.organize.PreviewViewModel
import com.velmevio.mobile.ui.profiles.ProfileDependencies
import java.util.UUID

private fun createGalleryViewModel(
    ref: FolderRef,
    dependencies: GalleryDependencies,
) = GalleryViewModel(
    sourceFolderRef = ref,
    repository = dependencies.repository,
    orientations = dependencies.orientations,
    orientationStore = dependencies.orientationStore,
    organized = dependencies.organized,
    locations = dependencies.locations,
    trasher = dependencies.trasher,
    locationConsent = dependencies.locationConsent,
    videoExtractor = dependencies.videoExtractor,
    locationDetailResolver = dependencies.locationDetailResolver,
)

private fun createDestinationViewModel(
    model: OrganizeFlowViewModel,
    dependencies: OrganizeDependencies,
) = DestinationViewModel(
    frames = model,
    index = dependencies.repository,
    rules = DestinationRules(),
)

private fun createPreviewViewModel(
    model: OrganizeFlowViewModel,
    dependencies: OrganizeDependencies,
) = PreviewViewModel(
    flow = model,
    buildPlan = dependencies.buildPlan,
)

/**
 * Pops everything above "profiles", keeping it, so Execution sits directly on the profiles screen
 * and earlier flow screens leave the back stack.
 */
private fun navigateToExecution(controller: NavHostController, args: ProfileRunArgs) {
    controller.navigate(ProfileRoutes.execution(args.profileId, args.runId)) {
        popUpTo("profiles")
    }
}

@Composable
private fun executionScreen(
    potentialDependencies: OrganizeDependencies?,
    profileDependencies: ProfileDependencies?,
    navController: NavHostController,
    flow: OrganizeSessionViewModel,
    animatedContentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val history = potentialDependencies?.history
    val args = ProfileRunArgs.from(entry.arguments)
    // All three are needed to build the run; if any is null a placeholder is shown and no view
    // model is created.
    if (profileDependencies == null || history == null || args == null) {
        UnavailableScreen()
        return
    }
    val run = profileRunViewModel(navController, entry, args, profileDependencies)
    // The initializer runs only when this back stack entry has no ExecutionViewModel yet; later
    // recompositions get the existing instance, so new values of run or history are not picked up.
    val executionFactory = viewModelFactory {
        initializer {
            ExecutionViewModel(run, profileDependencies.execute, flow.gate, history)
        }
    }
    val model: ExecutionViewModel = viewModel(factory = executionFactory)
    // Keyed on navController so ExecutionScreen gets the same callback instance across
    // recompositions.
    val onViewResults: () -> Unit = remember(navController) {
        {
            // Open the saved result in History without stranding Execution on the back stack.
            markGalleryStale(navController)
            navController.navigate("history") {
                popUpTo("profiles")
            }
        }
    }
    val onBackHome: () -> Unit = remember(navController) {
        { navController.popBackStack("profiles", inclusive = false) }
    }
    // Also keyed on args, since the lambda captures them.
    val onPreviewChanges: () -> Unit = remember(navController, args) {
        { navigateToPreview(navController, args) }
    }
    ExecutionScreen(
        model = model,
        onViewResults = onViewResults,
        onBackHome = onBackHome,
        onPreviewChanges = onPreviewChanges,
    )
}

/**
 * A fresh random runId per call means each preview is a new route and run, never a reuse of an
 * earlier one.
 */
private fun navigateToPreview(controller: NavHostController, args: ProfileRunArgs) {
    controller.navigate(
        ProfileRoutes.preview(
            profileId = args.profileId,
            runId = UUID.randomUUID().toString(),
        ),
    ) { popUpTo("profiles") }
}

@Composable
private fun historyScreen(
    dependencies: OrganizeDependencies?,
    navController: NavHostController,
    flow: OrganizeSessionViewModel,
    animatedContentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    if (dependencies == null) {
        UnavailableScreen()
        return
    }
    val historyFactory = viewModelFactory {
        initializer {
            HistoryViewModel(dependencies.history, dependencies.reconcile, flow.gate)
        }
    }
    val model: HistoryViewModel = viewModel(factory = historyFactory)
    // Pops only History; when reached through onViewResults, the entry beneath it is "profiles".
    val onBack: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }
    HistoryScreen(
        model = model,
        onBack = onBack,
    )
}
