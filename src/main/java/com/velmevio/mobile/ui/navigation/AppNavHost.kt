/*
 * Builds the app's navigation shell in Jetpack Compose. A scaffold's bottom bar follows the
 * current top-level tab, and its content is a NavHost that starts at the folder list and holds the
 * gallery, organize, profile, history, settings, trash and connect destinations. Each destination
 * checks its optional dependency bundle and shows a plain unavailable screen when that bundle is
 * null; otherwise it builds its view model through a viewModelFactory. Multi-step flows share
 * state through view models scoped to a parent back stack entry ("organize" or "profiles") or held
 * by host-level session view models. Screens that change media stamp a key on the gallery entry's
 * saved state, and the gallery refreshes and clears it on return.
 */
package com.velmevio.mobile.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import com.velmevio.mobile.R
import com.velmevio.mobile.connect.ConnectDependencies
import com.velmevio.mobile.connect.deeplink.PendingPairingLink
import com.velmevio.mobile.connect.domain.models.PairedDesktop
import com.velmevio.mobile.connect.ui.ConnectHomeViewModel
import com.velmevio.mobile.connect.ui.ConnectRoutes
import com.velmevio.mobile.connect.ui.ConnectSessionViewModel
import com.velmevio.mobile.connect.ui.PairedDesktopsScreen
import com.velmevio.mobile.connect.ui.PairingLinkConfirmedEffect
import com.velmevio.mobile.connect.ui.PairingLinkDialog
import com.velmevio.mobile.connect.ui.PrepareTransferScreen
import com.velmevio.mobile.connect.ui.PrepareTransferViewModel
import com.velmevio.mobile.connect.ui.SelectDesktopScreen
import com.velmevio.mobile.connect.ui.SelectDesktopViewModel
import com.velmevio.mobile.connect.ui.TransferProgressScreen
import com.velmevio.mobile.connect.ui.TransferResultsScreen
import com.velmevio.mobile.connect.ui.TransferResultsViewModel
import com.velmevio.mobile.connect.ui.WifiHistoryScreen
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaDeleter
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.TrashedMediaSource
import com.velmevio.mobile.domain.organize.DestinationRules
import com.velmevio.mobile.ui.gallery.FoldersScreen
import com.velmevio.mobile.ui.gallery.FoldersViewModel
import com.velmevio.mobile.ui.gallery.GalleryDependencies
import com.velmevio.mobile.ui.gallery.GalleryScreen
import com.velmevio.mobile.ui.gallery.GalleryViewModel
import com.velmevio.mobile.ui.organize.DestinationScreen
import com.velmevio.mobile.ui.organize.DestinationViewModel
import com.velmevio.mobile.ui.organize.ExecutionScreen
import com.velmevio.mobile.ui.organize.ExecutionViewModel
import com.velmevio.mobile.ui.organize.HistoryScreen
import com.velmevio.mobile.ui.organize.HistoryViewModel
import com.velmevio.mobile.ui.organize.OrganizeDependencies
import com.velmevio.mobile.ui.organize.OrganizeFlowViewModel
import com.velmevio.mobile.ui.organize.OrganizeSessionViewModel
import com.velmevio.mobile.ui.organize.PreviewScreen
import com.velmevio.mobile.ui.organize.PreviewViewModel
import com.velmevio.mobile.ui.profiles.ProfileDependencies
import com.velmevio.mobile.ui.profiles.ProfileEditorScreen
import com.velmevio.mobile.ui.profiles.ProfileEditorViewModel
import com.velmevio.mobile.ui.profiles.ProfilePreviewScreen
import com.velmevio.mobile.ui.profiles.ProfileRunViewModel
import com.velmevio.mobile.ui.profiles.ProfilesScreen
import com.velmevio.mobile.ui.profiles.ProfilesViewModel
import com.velmevio.mobile.ui.profiles.randomProfileIds
import com.velmevio.mobile.ui.settings.AboutScreen
import com.velmevio.mobile.ui.settings.SettingsScreen
import com.velmevio.mobile.ui.settings.rememberInstalledVersionName
import com.velmevio.mobile.ui.trash.TrashScreen
import com.velmevio.mobile.ui.trash.TrashViewModel
import java.util.UUID
import kotlinx.coroutines.flow.first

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
    // Created with the default owner at the host level rather than per destination, so one session
    // instance is handed to every organize, profile-execution and history destination and outlives
    // each of their back stack entries.
    val organizeModel: OrganizeSessionViewModel = viewModel()
    // Remembered per model and controller so the lambda keeps its identity across recompositions.
    // The selection is handed to the session before navigating, so the organize graph's first step
    // can read it when it creates the shared flow model. launchSingleTop asks the controller not
    // to push a copy when the target is already on top.
    val startOrganize = remember(organizeModel, controller) {
        { refs: Set<MediaRef> ->
            organizeModel.startFlow(refs)
            controller.navigate("organize") {
                launchSingleTop = true
            }
        }
    }
    // Same host scope as the organize session; it carries the selected refs and the active desktop
    // and session ids that the connect graph's destinations fall back on.
    val connectModel: ConnectSessionViewModel = viewModel()
    val startConnect = remember(connectModel, controller) {
        { refs: Set<MediaRef> ->
            connectModel.startFlow(refs)
            controller.navigate("connect_graph") {
                launchSingleTop = true
            }
        }
    }
    // Collected once here and passed down as a State, so the effect below, the connect tab and the
    // confirmation dialog all read the same value.
    val pendingLink = pendingPairingLink.state.collectAsState()
    // Depends only on whether a connect bundle was supplied; it gates both the automatic
    // navigation below and what the pairing dialog is told.
    val connectAvailable = connectDependencies != null

    // Opens connection management as soon as a pairing link waits for confirmation.
    LaunchedEffect(pendingLink.value, connectAvailable) {
        // Only the AwaitingConfirmation state acts, and only with connect dependencies; any other
        // pending state, or a missing bundle, leaves navigation alone. The effect restarts
        // whenever the pending value or the availability changes.
        if (pendingLink.value is PendingPairingLink.Pending.AwaitingConfirmation && connectAvailable) {
            // On a cold start the link waits before the NavHost has set the graph: wait for its first entry.
            controller.currentBackStackEntryFlow.first()
            // launchSingleTop keeps a re-run of this effect from stacking a second management
            // screen when one is already on top.
            controller.navigate("connect/manage") {
                launchSingleTop = true
            }
        }
    }

    // Used as the transfer entry from the folder list and from settings; it opens connect/manage
    // directly instead of the connect graph's select start destination.
    val navigateConnect = remember(controller) {
        {
            controller.navigate("connect/manage") {
                launchSingleTop = true
            }
        }
    }
    // Both connect/select (false) and connect/manage (true) render through this one lambda; true
    // turns on management mode, the only mode that acts on a confirmed pairing link.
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
    // Observed as state so the bar recomposes on every navigation; before the graph is set there
    // is no entry, so the route is null.
    val backStack by controller.currentBackStackEntryAsState()
    val currentRoute = backStack?.destination?.route
    // VelmeVioBottomBar draws nothing when this tab is null.
    val currentTab = TopLevelTab.forRoute(currentRoute)

    // The content insets are all zero, so the scaffold adds no system-bar padding of its own and
    // innerPadding carries only the space of its bars, which AppNavContent applies and then
    // consumes.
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
            navController = controller,
            galleryDeps = galleryDependencies,
            connectDeps = connectDependencies,
            onTransfer = navigateConnect,
            organizeDeps = organizeDependencies,
            onOrganizeFromFolder = startOrganize,
            onTransferFromGallery = startConnect,
            session = organizeModel,
            profileDeps = profileDependencies,
            connectSession = connectModel,
            connectAvailable = connectAvailable,
            pendingLink = pendingPairingLink,
            connectGraph = connectContent,
            pending = pendingLink,
            innerPadding = innerPadding,
        )
    }
}

/** The bottom bar, drawn only on a top-level tab's route. */
@Composable
private fun VelmeVioBottomBar(currentTab: TopLevelTab?, controller: NavHostController) {
    if (currentTab == null) return
    AppNavigationBar(current = currentTab, onSelect = { target ->
        controller.navigate(target.route) {
            popUpTo("folders") {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    })
}

// Select-desktop destination; in management mode it also applies a confirmed pairing link.
@Composable
private fun ConnectTabContent(
    connectDependencies: ConnectDependencies?,
    connectSessionViewModel: ConnectSessionViewModel,
    pendingLink: PendingPairingLink,
    navController: NavHostController,
    pending: State<PendingPairingLink.Pending>,
    managementMode: Boolean,
) {
    // Without a connect bundle both the select and the manage destinations show the placeholder.
    if (connectDependencies == null) {
        UnavailableScreen()
    } else {
        // Inside a composable destination the default owner is the current back stack entry, so
        // connect/select and connect/manage each get their own SelectDesktopViewModel.
        val viewModel: SelectDesktopViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    SelectDesktopViewModel(
                        pairedDesktopRepository = connectDependencies.pairedDesktopRepository,
                        desktopDiscovery = connectDependencies.desktopDiscovery,
                        pairingManager = connectDependencies.pairingManager,
                    )
                }
            },
        )
        if (managementMode) {
            // Both callbacks are remembered on their inputs, so the effect receives the same
            // objects across recompositions instead of new ones each time.
            val onSelectFromLink = remember(viewModel) { SelectDesktopQrScanned(viewModel) }
            val onLinkHandled = remember(pendingLink) { SelectDesktopPairingDiscard(pendingLink) }
            // Only management mode reacts to the current pending value; the plain select screen
            // never passes it on.
            PairingLinkConfirmedEffect(
                pending.value,
                onSelectFromLink,
                onLinkHandled,
            )
        }

        SelectDesktopScreen(
            viewModel = viewModel,
            onBack = remember(navController) { { navController.popBackStack() } },
            onNavigateToPrepare = remember(connectSessionViewModel, navController) {
                { desktop: PairedDesktop ->
                    connectSessionViewModel.activeDesktopId = desktop.desktopId
                    // activeDesktopId is recorded before navigating, so prepareTransferDestination
                    // can fall back to it when the route's desktopId argument is absent.
                    navController.navigate(ConnectRoutes.prepare(desktop.desktopId))
                }
            },
            onOpenPaired = remember(navController) { { navController.navigate("connect/paired") } },
            onOpenHistory = remember(navController) { { navController.navigate("connect/history") } },
            managementMode = managementMode,
        )
    }
}

/**
 * The app's navigation graph, laid out inside the shell's padding, plus the pairing-link
 * confirmation dialog drawn above it.
 */
@Composable
internal fun AppNavContent(
    navController: NavHostController,
    galleryDeps: GalleryDependencies?,
    connectDeps: ConnectDependencies?,
    onTransfer: () -> Unit,
    organizeDeps: OrganizeDependencies?,
    onOrganizeFromFolder: (Set<MediaRef>) -> Unit,
    onTransferFromGallery: (Set<MediaRef>) -> Unit,
    session: OrganizeSessionViewModel,
    profileDeps: ProfileDependencies?,
    connectSession: ConnectSessionViewModel,
    connectAvailable: Boolean,
    pendingLink: PendingPairingLink,
    connectGraph: @Composable (Boolean) -> Unit,
    pending: State<PendingPairingLink.Pending>,
    innerPadding: PaddingValues,
) {
    // The bottom-bar space is applied once here and marked as consumed, so destinations that read
    // window insets do not add it a second time.
    NavHost(
        navController = navController,
        startDestination = "folders",
        modifier = Modifier
            .padding(innerPadding)
            .consumeWindowInsets(innerPadding),
    ) {
        // Start destination and root of the folders tab; the bottom bar's popUpTo also targets
        // this route.
        composable("folders") {
            val deps = galleryDeps
            if (deps == null) {
                UnavailableScreen()
            } else {
                // A new factory object is built on each recomposition, but viewModel() only calls
                // it when this entry has no FoldersViewModel yet, so the instance survives
                // recomposition and configuration changes.
                val factory = viewModelFactory {
                    initializer { FoldersViewModel(deps.repository, deps.access) }
                }
                val viewModel = viewModel<FoldersViewModel>(factory = factory)
                FoldersScreen(
                    viewModel = viewModel,
                    onFolderClick = { folder -> navController.navigate(FolderRoutes.gallery(folder)) },
                    onTransfer = onTransfer.takeIf { connectDeps != null },
                )
            }
        }
        // volume, path and highlight are query arguments; when FolderRoutes.folderFrom cannot
        // rebuild a folder from them, the placeholder is shown. The same pattern string is used to
        // pop to and to look up the gallery entry further down, so the three must stay identical.
        composable(
            route = "gallery?volume={volume}&path={path}&highlight={highlight}",
            arguments = FolderRoutes.galleryArguments(),
        ) { entry ->
            val folder = FolderRoutes.folderFrom(entry.arguments)
            val deps = galleryDeps
            if (deps == null || folder == null) {
                UnavailableScreen()
            } else {
                val factory = viewModelFactory {
                    // The folder is captured when the view model is first created; each gallery
                    // entry has exactly one folder, so later recompositions of the same entry keep
                    // it.
                    initializer { createGalleryViewModel(folder, deps) }
                }
                val viewModel = viewModel<GalleryViewModel>(factory = factory)
                // Organize and transfer entry points are only wired when their dependencies exist.
                val highlight = FolderRoutes.highlightFrom(entry.arguments)
                // Refresh the gallery when it's re-entered after another screen marked it stale.
                GalleryRefreshOnReturn(entry, GalleryRefreshAction(viewModel))
                // onUseAsDestination pushes another gallery entry for the chosen folder, with the
                // file path to highlight, on top of the current gallery.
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
            // Each organize step resolves its flow model from the parent "organize" entry, so
            // destination, preview and execution share one OrganizeFlowViewModel while the graph
            // is on the back stack.
            composable("organize/destination") { navEntry ->
                val deps = organizeDeps
                if (deps == null) {
                    UnavailableScreen()
                } else {
                    val flow = rememberOrganizeFlow(navController, navEntry, deps, session)
                    val factory = viewModelFactory {
                        initializer { createDestinationViewModel(flow, deps) }
                    }
                    // The step's own view model is scoped to this entry and reads and writes
                    // through the shared flow; it is recreated if the entry is popped and pushed
                    // again.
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
            // The preview builds its plan from the shared flow with the bundle's buildPlan; back
            // returns to the destination step still on the stack.
            composable("organize/preview") { navEntry ->
                val deps = organizeDeps
                if (deps == null) {
                    UnavailableScreen()
                } else {
                    val flow = rememberOrganizeFlow(navController, navEntry, deps, session)
                    val factory = viewModelFactory {
                        initializer { createPreviewViewModel(flow, deps) }
                    }
                    val vm = viewModel<PreviewViewModel>(factory = factory)
                    PreviewScreen(
                        viewModel = vm,
                        onBack = { navController.popBackStack() },
                        onStart = {
                            // Drop the preview from the back stack so back from execution returns
                            // to the destination step.
                            navController.navigate("organize/execution") {
                                // Worked stack: folders, gallery, destination, preview becomes
                                // folders, gallery, destination, execution, since popUpTo keeps
                                // destination (not inclusive) and drops everything above it.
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
                        initializer {
                            // The same ExecutionViewModel class also runs profile runs in
                            // executionScreen; here its source is the organize flow, and its gate
                            // comes from the host session, which history uses as well.
                            ExecutionViewModel(
                                source = flow,
                                execute = deps.execute,
                                gate = session.gate,
                                history = deps.history,
                            )
                        }
                    }
                    val vm = viewModel<ExecutionViewModel>(factory = executionFactory)
                    // onBackToGallery pops down to the gallery entry and keeps it; popBackStack by
                    // route pops nothing when no gallery entry is on the stack, and the stale mark
                    // is skipped in that case too.
                    ExecutionScreen(
                        viewModel = vm,
                        onHistory = {
                            // Leave the finished flow: history is a destination of its own.
                            markGalleryStale(navController)
                            navController.navigate("history") {
                                // inclusive removes the whole organize graph, so back from history
                                // returns to whatever lay beneath it, for example the gallery the
                                // flow was started from.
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
                                // Same stack shape as onStart: execution is popped and a fresh
                                // preview is pushed above the kept destination step.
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
            // Profiles root: without a profile bundle the list and every profile destination show
            // the placeholder.
            val deps = profileDeps
            if (deps == null) {
                UnavailableScreen()
            } else {
                val factory = viewModelFactory {
                    // The id source for profiles is supplied here as randomProfileIds rather than
                    // chosen inside the view model.
                    initializer { ProfilesViewModel(deps.profiles, ids = randomProfileIds) }
                }
                val vm = viewModel<ProfilesViewModel>(factory = factory)
                // onRun puts a new runId in each route; profileRunViewModel uses it as its key, so
                // running the same profile twice gives two separate ProfileRunViewModel instances
                // instead of reusing the first run's state.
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
            // A missing argument becomes the empty string, which means create: the view model then
            // gets null and isNew is true. For example a route without profileId opens a blank
            // editor, while profileId=abc edits abc.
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
            if (deps == null || args == null) {
                UnavailableScreen()
            } else {
                // Scoped to the profiles entry and keyed by runId, so this preview and the
                // execution step of the same run resolve one shared instance.
                val vm = profileRunViewModel(navController, navEntry, args, deps)
                ProfilePreviewScreen(
                    viewModel = vm,
                    onBack = { navController.popBackStack() },
                    onConfirmed = { navigateToExecution(navController, args) },
                )
            }
        }
        // Execution of a profile run reuses the run arguments; its body lives in executionScreen.
        composable(
            route = "profiles/run/execution?profileId={profileId}&runId={runId}",
            arguments = ProfileRoutes.runArguments(),
        ) { navEntry ->
            executionScreen(organizeDeps, profileDeps, navController, session, this, navEntry)
        }
        // History has no arguments; it is reached from both executions and needs the organize
        // bundle.
        composable("history") {
            historyScreen(organizeDeps, navController, session, this, it)
        }
        // Settings builds its connect section only when connect dependencies exist; see
        // settingsDestination.
        composable("settings") {
            settingsDestination(connectDeps, onTransfer, navController, this, it)
        }
        // The recycle bin, shown only when trashed media and a deleter are available.
        composable("settings/trash") {
            val deps = galleryDeps
            val trashedMedia = deps?.trashedMedia
            val deleter = deps?.deleter
            // trashedMedia and deleter are nullable members of the gallery bundle; if the bundle
            // or either member is missing, the placeholder is shown.
            if (deps == null || trashedMedia == null || deleter == null) {
                UnavailableScreen()
            } else {
                val factory = viewModelFactory {
                    initializer { createTrashViewModel(trashedMedia, deleter, deps, this) }
                }
                val vm = viewModel<TrashViewModel>(factory = factory)
                TrashScreen(
                    model = vm,
                    onBack = { navController.popBackStack() },
                )
            }
        }
        composable("settings/about") {
            // The installed version name is read and remembered within composition, then passed to
            // the About screen as plain text.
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
            // The connect graph's start destination, reached through startConnect; it draws the
            // select screen without management mode.
            composable("connect/select") {
                connectGraph(false)
            }
            // Reached from the transfer entries and from the pairing-link effect; management mode
            // applies a confirmed pairing link.
            composable("connect/manage") {
                connectGraph(true)
            }
            // desktopId is a path argument read as a string in prepareTransferDestination, with
            // the session's active desktop as fallback.
            composable("connect/prepare/{desktopId}") { navEntry ->
                prepareTransferDestination(connectDeps, connectSession, navController, this, navEntry)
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
                                // Worked stack: select, prepare, transfer becomes select, prepare,
                                // results, because the live transfer entry is removed inclusively
                                // before results are pushed; the transfer's own back instead pops
                                // the whole connect graph.
                                popUpTo("connect/transfer") { inclusive = true }
                            }
                        },
                        onBack = {
                            navController.popBackStack("connect_graph", true)
                        },
                    )
                }
            }
            // sessionId is a path argument; transferResultsDestination falls back to the session's
            // activeSessionId when it is absent.
            composable("connect/results/{sessionId}") { navEntry ->
                transferResultsDestination(connectDeps, connectSession, navController, this, navEntry)
            }
            // Paired desktops read straight from the bundle's repository, with no view model built
            // here.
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
                // History pushes results on top of itself, so back from those results pops the
                // whole connect graph rather than returning here.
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
    // Drawn after the NavHost in the same parent, so it sits above whichever destination is
    // showing; it stays as long as the shared state remains AwaitingConfirmation, and both buttons
    // act only on the shared PendingPairingLink.
    if (awaiting != null) {
        PairingLinkDialog(
            link = awaiting.link,
            connectAvailable = connectAvailable,
            onConfirm = PendingPairingConfirm(pendingLink),
            onDismiss = PendingPairingDiscard(pendingLink),
        )
    }
}

/**
 * Maps the gallery bundle's members one by one onto the view model's named parameters; only the
 * folder comes from the route.
 */
private fun createGalleryViewModel(
    ref: FolderRef,
    dependencies: GalleryDependencies,
) = GalleryViewModel(
    folder = ref,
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

/**
 * A new DestinationRules instance is created for each destination view model instead of being
 * taken from the bundle.
 */
private fun createDestinationViewModel(
    model: OrganizeFlowViewModel,
    dependencies: OrganizeDependencies,
) = DestinationViewModel(
    flow = model,
    repository = dependencies.repository,
    rules = DestinationRules(),
)

/**
 * The preview gets only the shared flow and the bundle's plan builder.
 */
private fun createPreviewViewModel(
    model: OrganizeFlowViewModel,
    dependencies: OrganizeDependencies,
) = PreviewViewModel(
    flow = model,
    buildPlan = dependencies.buildPlan,
)

/**
 * popUpTo profiles, not inclusive, clears the run preview and anything else above the list, so the
 * stack becomes profiles, execution and back returns to the list.
 */
private fun navigateToExecution(controller: NavHostController, args: ProfileRunArgs) {
    controller.navigate(ProfileRoutes.execution(args.profileId, args.runId)) {
        popUpTo("profiles")
    }
}

@Composable
private fun executionScreen(
    organizeDependencies: OrganizeDependencies?,
    profileDependencies: ProfileDependencies?,
    navController: NavHostController,
    session: OrganizeSessionViewModel,
    animatedContentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // History comes from the organize bundle, so a profile run needs both bundles; a missing one
    // or unreadable run arguments show the placeholder.
    val history = organizeDependencies?.history
    val args = ProfileRunArgs.from(entry.arguments)
    if (profileDependencies == null || history == null || args == null) {
        UnavailableScreen()
        return
    }
    // Resolves the keyed run view model that the preview used, since both ask the profiles entry
    // with the same runId; execution reads its plan from it.
    val run = profileRunViewModel(navController, entry, args, profileDependencies)
    val executionFactory = viewModelFactory {
        initializer {
            // Positional arguments in the order the organize execution names them: the run model
            // as source, the profile bundle's execute, the host session's gate and the organize
            // history.
            ExecutionViewModel(run, profileDependencies.execute, session.gate, history)
        }
    }
    val model: ExecutionViewModel = viewModel(factory = executionFactory)
    val onViewResults: () -> Unit = remember(navController) {
        {
            // Open the saved result in History without stranding Execution on the back stack.
            markGalleryStale(navController)
            // popUpTo profiles leaves profiles, history on the stack, so back from history lands
            // on the profile list instead of the finished execution.
            navController.navigate("history") {
                popUpTo("profiles")
            }
        }
    }
    // Back-home pops down to the profile list and keeps it.
    val onBackHome: () -> Unit = remember(navController) {
        { navController.popBackStack("profiles", inclusive = false) }
    }
    val onPreviewChanges: () -> Unit = remember(navController, args) {
        { navigateToPreview(navController, args) }
    }
    ExecutionScreen(
        viewModel = model,
        onHistory = onViewResults,
        onBackToGallery = onBackHome,
        onRetry = onPreviewChanges,
    )
}

/**
 * A new runId keys a new ProfileRunViewModel, so the retried preview starts from a fresh run model
 * rather than the finished one; popUpTo profiles leaves profiles, preview on the stack.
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
    session: OrganizeSessionViewModel,
    animatedContentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Without the organize bundle there is no history store to show, so the placeholder is used.
    if (dependencies == null) {
        UnavailableScreen()
        return
    }
    val historyFactory = viewModelFactory {
        initializer {
            // Takes the same session gate as both execution screens; reconcile comes from the
            // organize bundle.
            HistoryViewModel(dependencies.history, dependencies.reconcile, session.gate)
        }
    }
    val model: HistoryViewModel = viewModel(factory = historyFactory)
    val onBack: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }
    HistoryScreen(
        model = model,
        onBack = onBack,
    )
}

/** Galería → Ajustes. */
@Composable
private fun settingsDestination(
    dependencies: ConnectDependencies?,
    onOpenConnect: () -> Unit,
    controller: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Solo hay modelo de Conectar cuando sus dependencias están cableadas; si no, se pasa null.
    val connectHomeModel: ConnectHomeViewModel? = dependencies?.let { deps ->
        viewModel<ConnectHomeViewModel>(
            factory = viewModelFactory {
                // Only called through dependencies?.let, so the connect model exists only when the
                // connect bundle does; it is scoped to the settings entry.
                initializer {
                    ConnectHomeViewModel(
                        pairedDesktopRepository = deps.pairedDesktopRepository,
                        desktopDiscovery = deps.desktopDiscovery,
                    )
                }
            },
        )
    }
    // onOpenConnect is the host's navigateConnect; both sub-pages use launchSingleTop so a double
    // tap does not push them twice.
    SettingsScreen(
        connectHomeViewModel = connectHomeModel,
        onOpenConnect = onOpenConnect,
        onAbout = { controller.navigate("settings/about") { launchSingleTop = true } },
        onTrash = { controller.navigate("settings/trash") { launchSingleTop = true } },
    )
}

// --- Papelera de la app ---

/**
 * Construye el modelo de la papelera; el acceso se toma de [GalleryDependencies.access].
 */
private fun createTrashViewModel(
    source: TrashedMediaSource,
    deleter: MediaDeleter,
    dependencies: GalleryDependencies,
    extras: CreationExtras,
) = TrashViewModel(
    source = source,
    deleter = deleter,
    access = dependencies.access,
)

// --- /connect · Preparar transferencia ---

/**
 * Destino de preparación de la transferencia hacia la laptop indicada en la ruta o, si no
 * hay, hacia la laptop activa de [ConnectSessionViewModel].
 */
@Composable
private fun prepareTransferDestination(
    dependencies: ConnectDependencies?,
    model: ConnectSessionViewModel,
    controller: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // The route argument wins and the active desktop is the fallback; with neither, or without a
    // connect bundle, the placeholder is shown.
    val desktopId = entry.arguments?.getString("desktopId")
        ?: model.activeDesktopId
    if (dependencies == null || desktopId == null) {
        UnavailableScreen()
        return
    }
    val prepareModel = viewModel<PrepareTransferViewModel>(
        factory = viewModelFactory {
            // The factory runs only on first creation for this entry, so the desktop id and
            // selection it captures stay fixed for that view model.
            initializer { createPrepareTransferViewModel(desktopId, model, dependencies, this) }
        },
    )
    PrepareTransferScreen(
        viewModel = prepareModel,
        onBack = { controller.popBackStack() },
        onConnect = { controller.navigate("connect/transfer") },
    )
}

/**
 * selectedRefs is read through .value once, at creation; later changes to the session's selection
 * do not reach an existing prepare view model.
 */
private fun createPrepareTransferViewModel(
    desktopId: String,
    model: ConnectSessionViewModel,
    dependencies: ConnectDependencies,
    extras: CreationExtras,
) = PrepareTransferViewModel(
    desktopId = desktopId,
    selectedRefs = model.selectedRefs.value,
    pairedDesktopRepository = dependencies.pairedDesktopRepository,
    mediaRepository = dependencies.repository,
    transferCoordinator = dependencies.transferCoordinator,
)

// --- /connect · Resultados de la transferencia ---

/**
 * Resultados de la sesión indicada en la ruta o, si no hay, de la sesión activa de
 * [ConnectSessionViewModel].
 */
@Composable
private fun transferResultsDestination(
    dependencies: ConnectDependencies?,
    model: ConnectSessionViewModel,
    controller: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Same rule as the prepare step: the route's sessionId first, activeSessionId second,
    // otherwise the placeholder.
    val sessionId = entry.arguments?.getString("sessionId")
        ?: model.activeSessionId
    if (dependencies == null || sessionId == null) {
        UnavailableScreen()
        return
    }
    val resultsModel = viewModel<TransferResultsViewModel>(
        factory = viewModelFactory {
            // The results view model is keyed to this entry, so reopening a different session's
            // results pushes a new entry with its own model.
            initializer { transferResultsViewModel(sessionId, dependencies) }
        },
    )
    TransferResultsScreen(
        viewModel = resultsModel,
        onBack = { deletedRefs ->
            if (deletedRefs.isNotEmpty()) {
                // Deleted items are reported to the session and the gallery is marked stale only
                // when some were deleted; with an empty list neither happens, and the connect
                // graph is popped either way.
                model.onItemsDeleted(deletedRefs)
                // Se eliminaron ítems: la galería debe volver a cargarse.
                markGalleryStale(controller)
            }
            // Vuelve al inicio del grafo de /connect, sacándolo de la pila.
            controller.popBackStack("connect_graph", inclusive = true)
        },
    )
}

// Helpers of the navigation host: view model creation for the
// organize, profile run and transfer results screens, a stale-gallery marker,
// a refresh effect for returning to the gallery, and a placeholder screen.
private fun transferResultsViewModel(
    sessionId: String,
    dependencies: ConnectDependencies,
): TransferResultsViewModel = TransferResultsViewModel(
    sessionId = sessionId,
    connectDao = dependencies.connectDao,
    mediaRepository = dependencies.repository,
    deleter = dependencies.deleter,
    desktopResultsRefresher = SessionResultsLoader(dependencies)::invoke,
)

@Composable
private fun rememberOrganizeFlow(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    dependencies: OrganizeDependencies,
    sessionViewModel: OrganizeSessionViewModel,
): OrganizeFlowViewModel {
    // Remembered per entry so the lookup runs once per entry; getBackStackEntry throws when no
    // organize graph entry is on the back stack.
    val owner = remember(backStackEntry) { navController.getBackStackEntry("organize") }
    // The first step to ask creates the flow in the graph entry's store and later steps reuse it;
    // the session's pending selection is read only at that creation.
    return viewModel(
        viewModelStoreOwner = owner,
        initializer = {
            OrganizeFlowViewModel(
                repository = dependencies.repository,
                selection = sessionViewModel.pendingSelection(),
            )
        },
    )
}

/** Marks the Gallery's back stack entry stale so it refreshes its listing on return. */
private fun markGalleryStale(navController: NavHostController) {
    // runCatching turns the exception getBackStackEntry throws when no gallery entry is on the
    // stack into null, and the function then returns without marking.
    val galleryEntry = navController.runCatching {
        getBackStackEntry("gallery?volume={volume}&path={path}&highlight={highlight}")
    }.getOrNull() ?: return
    // A timestamp is stored instead of a flag so each mark is a new value: a mark at 1000 ms
    // triggers a refresh and is removed, and a later mark at 5000 ms sets the key again and
    // triggers another.
    galleryEntry.savedStateHandle["organizeGalleryStale"] = System.currentTimeMillis()
}

@Composable
private fun profileRunViewModel(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    args: ProfileRunArgs,
    dependencies: ProfileDependencies,
): ProfileRunViewModel {
    // Same pattern as rememberOrganizeFlow, but against the profiles entry, which stays on the
    // stack through preview and execution.
    val owner = remember(backStackEntry) { navController.getBackStackEntry("profiles") }
    // The runId key lets several runs coexist in the profiles entry's store, each with its own
    // instance.
    return viewModel(
        viewModelStoreOwner = owner,
        key = args.runId,
        initializer = {
            ProfileRunViewModel(
                profileId = args.profileId,
                profiles = dependencies.profiles,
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
    // Reads the key as a state flow that starts at null; a Long written by markGalleryStale on
    // this same entry is emitted here.
    val staleAt by backStackEntry.savedStateHandle
        .getStateFlow<Long?>("organizeGalleryStale", null)
        .collectAsState()
    // The effect restarts on each new timestamp.
    LaunchedEffect(staleAt) {
        if (staleAt != null) {
            // Removing the key first sets the state back to null; the effect then restarts with
            // null and does nothing, so one stamp leads to one refresh call.
            backStackEntry.savedStateHandle.remove<Long>("organizeGalleryStale")
            onRefresh()
        }
    }
}

@Composable
private fun UnavailableScreen() {
    // A full-size scaffold with a background surface and a single text, used by every destination
    // whose dependencies or arguments are missing.
    Scaffold(modifier = Modifier.fillMaxSize()) { contentPadding ->
        Surface(modifier = Modifier.padding(contentPadding), color = MaterialTheme.colorScheme.background) {
            Text(text = stringResource(R.string.media_unavailable))
        }
    }
}
