package com.velmevio.mobile.ui.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velmevio.mobile.R
import com.velmevio.mobile.connect.ConnectDependencies
import com.velmevio.mobile.connect.ui.TransferResultsViewModel
import com.velmevio.mobile.ui.organize.OrganizeDependencies
import com.velmevio.mobile.ui.organize.OrganizeFlowViewModel
import com.velmevio.mobile.ui.organize.OrganizeSessionViewModel
import com.velmevio.mobile.ui.profiles.ProfileDependencies
import com.velmevio.mobile.ui.profiles.ProfileRunViewModel

// Helpers of the navigation host: view model creation for the
// organize, profile run and transfer results screens, a stale-gallery marker,
// a refresh effect for returning to the gallery, and a placeholder screen.
private fun transferResultsViewModel(
    runId: String,
    dependencies: ConnectDependencies,
): TransferResultsViewModel = TransferResultsViewModel(
    runId = runId,
    dao = dependencies.connectDao,
    mediaRepository = dependencies.repository,
    deleter = dependencies.deleter,
    managerFactory = { onPlanned -> dependencies.newSessionViewModel(onPlanned) },
)

@Composable
private fun rememberOrganizeFlow(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    dependencies: OrganizeDependencies,
    sessionViewModel: OrganizeSessionViewModel,
): OrganizeFlowViewModel {
    // Scoping to the "organize" entry shares one flow view model across the organize screens;
    // pendingSelection is read only when it is first created.
    val owner = remember(backStackEntry) { navController.getBackStackEntry("organize") }
    return viewModel(
        viewModelStoreOwner = owner,
        initializer = {
            OrganizeFlowViewModel(
                repository = dependencies.repository,
                selectedIds = sessionViewModel.pendingSelection(),
            )
        },
    )
}

/** Marks the Gallery's back stack entry stale so it refreshes its listing on return. */
private fun markGalleryStale(navController: NavHostController) {
    // getBackStackEntry throws when the gallery route is not on the back stack; in that case there
    // is nothing to mark and this returns quietly.
    val galleryEntry = navController.runCatching {
        getBackStackEntry("gallery?volume={volume}&path={path}&highlight={highlight}")
    }.getOrNull() ?: return
    // A fresh timestamp makes each mark a new value, so the state flow emits again even if an
    // earlier mark was never consumed.
    galleryEntry.savedStateHandle["organizeGalleryStale"] = System.currentTimeMillis()
}

@Composable
private fun profileRunViewModel(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    args: ProfileRunArgs,
    dependencies: ProfileDependencies,
): ProfileRunViewModel {
    // Scoped to the "profiles" entry and keyed by runId, so each run gets its own view model while
    // repeat visits for one run reuse it.
    val owner = remember(backStackEntry) { navController.getBackStackEntry("profiles") }
    return viewModel(
        viewModelStoreOwner = owner,
        key = args.runId,
        initializer = {
            ProfileRunViewModel(
                profileId = args.profileId,
                repository = dependencies.profiles,
                buildPlan = dependencies.buildPlan,
            )
        },
    )
}

/** Refreshes the Gallery's cached listing when the organize flow stamps the stale key on its back stack entry. */
@Composable
private fun GalleryRefreshOnReturn(
    backStackEntry: NavBackStackEntry,
    onRefresh: () -> Unit,
) {
    val staleAt by backStackEntry.savedStateHandle
        .getStateFlow<Long?>("organizeGalleryStale", null)
        .collectAsState()
    LaunchedEffect(staleAt) {
        if (staleAt != null) {
            // Removing the key first stops the same stamp from triggering again; the removal sets
            // the flow back to null, which the check above skips.
            backStackEntry.savedStateHandle.remove<Long>("organizeGalleryStale")
            onRefresh()
        }
    }
}

@Composable
private fun UnavailableScreen() {
    Scaffold(modifier = Modifier.fillMaxSize()) { contentPadding ->
        Surface(modifier = Modifier.padding(contentPadding), color = MaterialTheme.colorScheme.background) {
            Text(text = stringResource(R.string.platform_storage_unavailable))
        }
    }
}
