package com.velmevio.mobile.ui.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import com.velmevio.mobile.connect.ConnectDependencies
import com.velmevio.mobile.connect.deeplink.PendingPairingLink
import com.velmevio.mobile.connect.ui.ConnectRoutes
import com.velmevio.mobile.connect.ui.ConnectSessionViewModel
import com.velmevio.mobile.connect.ui.PairedDesktopsScreen
import com.velmevio.mobile.connect.ui.PairingLinkDialog
import com.velmevio.mobile.connect.ui.TransferProgressScreen
import com.velmevio.mobile.connect.ui.WifiHistoryScreen
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.ui.gallery.FoldersScreen
import com.velmevio.mobile.ui.gallery.FoldersViewModel
import com.velmevio.mobile.ui.gallery.GalleryDependencies
import com.velmevio.mobile.ui.gallery.GalleryScreen
import com.velmevio.mobile.ui.gallery.GalleryViewModel
import com.velmevio.mobile.ui.organize.DestinationScreen
import com.velmevio.mobile.ui.organize.DestinationViewModel
import com.velmevio.mobile.ui.organize.ExecutionScreen
import com.velmevio.mobile.ui.organize.ExecutionViewModel
import com.velmevio.mobile.ui.organize.OrganizeDependencies
import com.velmevio.mobile.ui.organize.OrganizeSessionViewModel
import com.velmevio.mobile.ui.organize.PreviewScreen
import com.velmevio.mobile.ui.organize.PreviewViewModel
import com.velmevio.mobile.ui.profiles.ProfileDependencies
import com.velmevio.mobile.ui.profiles.ProfileEditorScreen
import com.velmevio.mobile.ui.profiles.ProfileEditorViewModel
import com.velmevio.mobile.ui.profiles.ProfilePreviewScreen
import com.velmevio.mobile.ui.profiles.ProfilesScreen
import com.velmevio.mobile.ui.profiles.ProfilesViewModel
import com.velmevio.mobile.ui.profiles.randomProfileIds
import com.velmevio.mobile.ui.settings.AboutScreen
import com.velmevio.mobile.ui.settings.rememberInstalledVersionName
import com.velmevio.mobile.ui.trash.TrashScreen
import com.velmevio.mobile.ui.trash.TrashViewModel
import java.util.UUID

/**
 * The app's navigation graph, laid out inside the shell's padding, plus the pairing-link
 * confirmation dialog drawn above it.
 */
@Composable
internal fun appNavHostBody(
    navController: NavHostController,
    galleryDeps: GalleryDependencies?,
    connectDeps: ConnectDependencies?,
    onTransfer: () -> Unit,
    organizeDeps: OrganizeDependencies?,
    onOrganizeFromFolder: (FolderRef) -> Unit,
    onTransferFromGallery: (FolderRef) -> Unit,
    session: OrganizeSessionViewModel,
    profileDeps: ProfileDependencies?,
    connectSession: ConnectSessionViewModel,
    pairingBusy: Boolean,
    pendingLink: PendingPairingLink,
    connectGraph: @Composable (Boolean) -> Unit,
    pending: State<PendingPairingLink.Pending>,
    innerPadding: PaddingValues,
) {
    // The shell's padding is applied here and then consumed as window insets. Screens below should
    // not add the same insets a second time.
    NavHost(
        navController = navController,
        startDestination = "folders",
        modifier = Modifier
            .padding(innerPadding)
            .consumeWindowInsets(innerPadding),
    ) {
        composable("folders") {
            val deps = galleryDeps
            if (deps == null) {
                UnavailableScreen()
            } else {
                // Inside a NavHost destination, the view model is scoped to this back stack entry.
                // The factory runs only when that entry has no instance yet, so later
                // recompositions keep the dependencies captured on first creation.
                val factory = viewModelFactory {
                    initializer { FoldersViewModel(deps.repository, deps.access) }
                }
                val viewModel = viewModel<FoldersViewModel>(factory = factory)
                // Transfer is offered only when connect dependencies exist. Otherwise the screen
                // receives null.
                FoldersScreen(
                    viewModel = viewModel,
                    onFolderClick = { folder -> navController.navigate(FolderRoutes.gallery(folder)) },
                    onTransfer = onTransfer.takeIf { connectDeps != null },
                )
            }
        }
        // This route pattern is repeated word for word in the execution screen's back-to-gallery
        // pop, which matches entries by their route pattern. Change both together, or that pop
        // finds no entry and the call does nothing.
        composable(
            route = "gallery?volume={volume}&path={path}&highlight={highlight}",
            arguments = FolderRoutes.galleryArguments(),
        ) { entry ->
            val folder = FolderRoutes.folderFrom(entry.arguments)
            val deps = galleryDeps
            // Missing gallery dependencies or arguments that don't resolve to a folder both show
            // the unavailable screen, not a crash.
            if (deps == null || folder == null) {
                UnavailableScreen()
            } else {
                val factory = viewModelFactory {
                    initializer { galleryViewModelInitializer(folder, deps, this) }
                }
                // Each gallery entry gets its own view model. Opening the same folder twice, for
                // example through "use as destination", gives two separate instances.
                val viewModel = viewModel<GalleryViewModel>(factory = factory)
                // Organize and transfer entry points are only wired when their dependencies exist.
                val highlight = FolderRoutes.highlightFrom(entry.arguments)
                // Refresh the gallery when it's re-entered after another screen marked it stale.
                GalleryRefreshOnReturn(entry, viewModel::refresh)
                // Organize and transfer callbacks are passed as null when their dependencies are
                // missing. Back simply pops this entry.
                GalleryScreen(
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                    onOrganizeFromFolder = onOrganizeFromFolder.takeIf { organizeDeps != null },
                    highlightFilePath = highlight,
                    onUseAsDestination = { targetFolder, highlightPath ->
                        navController.navigate(FolderRoutes.gallery(targetFolder, highlightPath))
                    },
                    onTransfer = onTransferFromGallery.takeIf { connectDeps != null },
                )
            }
        }
        // Organize graph: destination → preview → execution, each step resolving the same flow.
        navigation(
            startDestination = "organize/destination",
            route = "organize",
        ) {
            composable("organize/destination") { navEntry ->
                val deps = organizeDeps
                if (deps == null) {
                    UnavailableScreen()
                } else {
                    // All three organize steps pass the same shared session to resolve the flow.
                    // The plan chosen at destination is what preview and execution read.
                    val flow = rememberOrganizeFlow(navController, navEntry, deps, session)
                    val factory = viewModelFactory {
                        initializer { destinationViewModelInitializer(flow, deps, this) }
                    }
                    val vm = viewModel<DestinationViewModel>(factory = factory)
                    DestinationScreen(
                        viewModel = vm,
                        onComplete = { navController.navigate("organize/preview") },
                        onBack = {
                            // Leave the whole organize flow.
                            navController.popBackStack("organize", true)
                        },
                    )
                }
            }
            composable("organize/preview") { navEntry ->
                val deps = organizeDeps
                if (deps == null) {
                    UnavailableScreen()
                } else {
                    val flow = rememberOrganizeFlow(navController, navEntry, deps, session)
                    val factory = viewModelFactory {
                        initializer { previewViewModelInitializer(flow, deps, this) }
                    }
                    val vm = viewModel<PreviewViewModel>(factory = factory)
                    PreviewScreen(
                        viewModel = vm,
                        onBack = { navController.popBackStack() },
                        onStart = {
                            // Drop the preview from the back stack so back from execution returns
                            // to the destination step.
                            navController.navigate("organize/execution") {
                                // With inclusive false, destination stays on the stack and only
                                // the preview above it is removed.
                                popUpTo("organize/destination") { inclusive = false }
                            }
                        },
                    )
                }
            }
            composable("organize/execution") { navEntry ->
                val deps = organizeDeps
                if (deps == null) {
                    UnavailableScreen()
                } else {
                    val flow = rememberOrganizeFlow(navController, navEntry, deps, session)
                    // Execution reads the plan from the flow and runs its own use case + history.
                    val executionFactory = viewModelFactory {
                        // The import lock comes from the session created outside this graph, not
                        // from the organize dependencies. All runs share one gate.
                        initializer {
                            ExecutionViewModel(
                                plans = flow,
                                executeUseCase = deps.execute,
                                importLock = session.gate,
                                history = deps.history,
                            )
                        }
                    }
                    val vm = viewModel<ExecutionViewModel>(factory = executionFactory)
                    // Back to gallery pops to the most recent gallery entry and keeps it. Every
                    // organize step above it is removed. The entry is marked stale first, so it
                    // refreshes when it shows again.
                    ExecutionScreen(
                        viewModel = vm,
                        onHistory = {
                            // Leave the finished flow: history is a destination of its own.
                            markGalleryStale(navController)
                            navController.navigate("history") {
                                // Popping the whole "organize" graph inclusively means back from
                                // history never returns to a finished execution or its earlier
                                // steps.
                                popUpTo("organize") { inclusive = true }
                            }
                        },
                        onBackToGallery = {
                            // Refresh the gallery when it is shown again.
                            markGalleryStale(navController)
                            navController.popBackStack(
                                "gallery?volume={volume}&path={path}&highlight={highlight}",
                                inclusive = false,
                            )
                        },
                        onRetry = {
                            // Back to the preview to confirm the plan again.
                            navController.navigate("organize/preview") {
                                // This pops the execution entry and keeps destination. The back
                                // stack becomes destination, then a new preview, so the plan must
                                // be confirmed again before another run.
                                popUpTo("organize/destination") { inclusive = false }
                            }
                        },
                    )
                }
            }
        }
        // Profiles: the list, the editor (optional profileId, absent = create) and the run preview
        // + execution screens.
        composable("profiles") {
            val deps = profileDeps
            if (deps == null) {
                UnavailableScreen()
            } else {
                val factory = viewModelFactory {
                    // Profile ids come from the shared random id source, not from UUID directly as
                    // run ids do.
                    initializer { ProfilesViewModel(deps.profiles, randomUuid = randomProfileIds) }
                }
                val vm = viewModel<ProfilesViewModel>(factory = factory)
                ProfilesScreen(
                    viewModel = vm,
                    onBack = { navController.popBackStack() },
                    onCreate = { navController.navigate(ProfileRoutes.editor(null)) },
                    onEdit = { id -> navController.navigate(ProfileRoutes.editor(id)) },
                    onRun = { profileId ->
                        // Fresh runId for each run.
                        val runId = UUID.randomUUID().toString()
                        navController.navigate(ProfileRoutes.preview(profileId, runId))
                    },
                )
            }
        }
        composable(
            route = "profiles/editor?profileId={profileId}",
            arguments = ProfileRoutes.editorArguments(),
        ) { navEntry ->
            val deps = profileDeps
            // A missing profileId becomes an empty string. Below, empty means "create": the view
            // model gets null and the screen gets isNew true. An explicitly empty id is treated
            // the same as an absent one.
            val profileId = navEntry.arguments?.getString("profileId").orEmpty()
            if (deps == null) {
                UnavailableScreen()
            } else {
                val factory = viewModelFactory {
                    initializer {
                        ProfileEditorViewModel(
                            profileId.takeIf { it.isNotEmpty() },
                            deps.profiles,
                            deps.repository,
                        )
                    }
                }
                val vm = viewModel<ProfileEditorViewModel>(factory = factory)
                ProfileEditorScreen(
                    viewModel = vm,
                    isNew = profileId.isEmpty(),
                    onBack = { navController.popBackStack() },
                )
            }
        }
        composable(
            route = "profiles/run?profileId={profileId}&runId={runId}",
            arguments = ProfileRoutes.runArguments(),
        ) { navEntry ->
            val args = ProfileRunArgs.from(navEntry.arguments)
            val deps = profileDeps
            // Arguments that don't parse into a complete run show the unavailable screen, the same
            // as missing dependencies.
            if (deps == null || args == null) {
                UnavailableScreen()
            } else {
                val vm = profileRunViewModel(navController, navEntry, args, deps)
                ProfilePreviewScreen(
                    viewModel = vm,
                    onBack = { navController.popBackStack() },
                    onRun = { profileRunAction(navController, args) },
                )
            }
        }
        // Execution uses the same argument definitions as the run preview, so a profileId and
        // runId pair can be carried from one to the other.
        composable(
            route = "profiles/run/execution?profileId={profileId}&runId={runId}",
            arguments = ProfileRoutes.runArguments(),
        ) { navEntry ->
            profileRunExecutionScreen(profileDeps, organizeDeps, navController, session, this, navEntry)
        }
        composable("history") {
            historyScreen(organizeDeps, navController, session, this, it)
        }
        composable("settings") {
            settingsScreen(connectDeps, onTransfer, navController, this, it)
        }
        // The recycle bin, shown only when trashed media and a deleter are available.
        composable("settings/trash") {
            val deps = galleryDeps
            val trashedMedia = deps?.trashedMedia
            val deleter = deps?.deleter
            // The recycle bin needs the gallery dependencies plus both their optional trash
            // members. If any one is missing, the unavailable screen is shown.
            if (deps == null || trashedMedia == null || deleter == null) {
                UnavailableScreen()
            } else {
                val factory = viewModelFactory {
                    initializer { trashViewModelInitializer(trashedMedia, deleter, deps, this) }
                }
                val vm = viewModel<TrashViewModel>(factory = factory)
                TrashScreen(
                    viewModel = vm,
                    onBack = { navController.popBackStack() },
                )
            }
        }
        composable("settings/about") {
            // The version name is remembered for as long as this entry stays composed, not read
            // again on each recomposition.
            val installedVersionName = rememberInstalledVersionName()
            AboutScreen(
                installedVersionName = installedVersionName,
                onBack = { navController.popBackStack() },
            )
        }
        // Connect flow: a nested graph sharing the ConnectSessionViewModel.
        navigation(
            startDestination = "connect/select",
            route = "connect_graph",
        ) {
            // Select and manage draw the same shared connect content and differ only in the flag
            // passed.
            composable("connect/select") {
                connectGraph(false)
            }
            composable("connect/manage") {
                connectGraph(true)
            }
            composable("connect/prepare/{desktopId}") { navEntry ->
                connectPrepareScreen(connectDeps, connectSession, navController, this, navEntry)
            }
            // Live transfer progress, driven by the coordinator in ConnectDependencies.
            composable("connect/transfer") {
                val deps = connectDeps
                if (deps == null) {
                    UnavailableScreen()
                } else {
                    TransferProgressScreen(
                        coordinator = deps.transferCoordinator,
                        onSession = { sessionId ->
                            // Record the active session, then replace the live transfer with its
                            // results in the back stack.
                            connectSession.activeSessionId = sessionId
                            navController.navigate(ConnectRoutes.results(sessionId)) {
                                // Popping the live transfer inclusively leaves the results in its
                                // place, so back from results never reopens a finished transfer.
                                popUpTo("connect/transfer") { inclusive = true }
                            }
                        },
                        onBack = {
                            navController.popBackStack("connect_graph", true)
                        },
                    )
                }
            }
            composable("connect/results/{sessionId}") { navEntry ->
                connectResultsScreen(connectDeps, connectSession, navController, this, navEntry)
            }
            composable("connect/paired") {
                val deps = connectDeps
                if (deps == null) {
                    UnavailableScreen()
                } else {
                    PairedDesktopsScreen(
                        repository = deps.pairedDesktopRepository,
                        onBack = { navController.popBackStack() },
                    )
                }
            }
            // The transfer history; without ConnectDependencies the unavailable screen is shown.
            composable("connect/history") {
                val deps = connectDeps
                if (deps == null) {
                    UnavailableScreen()
                } else {
                    WifiHistoryScreen(
                        dao = deps.connectDao,
                        onBack = { navController.popBackStack() },
                        // Open a past transfer's results.
                        onSession = { sessionId ->
                            navController.navigate(ConnectRoutes.results(sessionId))
                        },
                    )
                }
            }
        }
    }

    // Pairing-link confirmation dialog, drawn over whichever destination is showing.
    val awaiting = pending.value as? PendingPairingLink.Pending.AwaitingConfirmation
    // Only the awaiting-confirmation state draws the dialog. Every other pending state draws
    // nothing. It is emitted after the NavHost, so it sits above the current destination. Confirm
    // and cancel are handled by the pending link, not here.
    if (awaiting != null) {
        PairingLinkDialog(
            link = awaiting.link,
            busy = pairingBusy,
            onConfirm = pendingLink::confirmLink,
            onCancel = pendingLink::cancelLink,
        )
    }
}
