package com.velmevio.mobile.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velmevio.mobile.connect.ConnectDependencies
import com.velmevio.mobile.connect.ui.ConnectHomeViewModel
import com.velmevio.mobile.connect.ui.ConnectSessionViewModel
import com.velmevio.mobile.connect.ui.PrepareTransferScreen
import com.velmevio.mobile.connect.ui.PrepareTransferViewModel
import com.velmevio.mobile.connect.ui.TransferResultsScreen
import com.velmevio.mobile.connect.ui.TransferResultsViewModel
import com.velmevio.mobile.domain.media.MediaDeleter
import com.velmevio.mobile.domain.media.TrashedMediaSource
import com.velmevio.mobile.ui.gallery.GalleryDependencies
import com.velmevio.mobile.ui.settings.SettingsScreen
import com.velmevio.mobile.ui.trash.TrashViewModel

/** Galería → Ajustes. */
@Composable
private fun settingsDestination(
    dependencies: ConnectDependencies?,
    onBack: () -> Unit,
    controller: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Solo hay modelo de Conectar cuando sus dependencias están cableadas; si no, se pasa null.
    val connectHomeModel: ConnectHomeViewModel? = dependencies?.let { deps ->
        viewModel<ConnectHomeViewModel>(
            factory = viewModelFactory {
                // This runs only the first time this owner asks for a ConnectHomeViewModel.
                initializer {
                    ConnectHomeViewModel(
                        pairedDesktopRepository = deps.pairedDesktopRepository,
                        desktopDiscovery = deps.desktopDiscovery,
                    )
                }
            },
        )
    }
    // connectHomeModel is null when Connect dependencies are missing.
    SettingsScreen(
        connectHomeViewModel = connectHomeModel,
        onBack = onBack,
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
    resolver = dependencies.access,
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
    // A desktopId in the route takes precedence, and the active desktop is used only when the
    // route carries none.
    val desktopId = entry.arguments?.getString("desktopId")
        ?: model.activeDesktopId
    // This returns before viewModel() is called, so no PrepareTransferViewModel is created without
    // dependencies and an id.
    if (dependencies == null || desktopId == null) {
        UnavailableScreen()
        return
    }
    val prepareModel = viewModel<PrepareTransferViewModel>(
        factory = viewModelFactory {
            // The initializer runs only when this entry has no PrepareTransferViewModel yet, so a
            // desktopId that changes on recomposition does not rebuild it.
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
 * The selection is read once as a snapshot when the model is built, so later changes to
 * selectedRefs do not reach an existing PrepareTransferViewModel.
 */
private fun createPrepareTransferViewModel(
    desktopId: String,
    model: ConnectSessionViewModel,
    dependencies: ConnectDependencies,
    extras: CreationExtras,
) = PrepareTransferViewModel(
    desktopId = desktopId,
    selection = model.selectedRefs.value,
    pairedDesktopRepository = dependencies.pairedDesktopRepository,
    transferRepository = dependencies.repository,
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
    // A sessionId in the route takes precedence, and the active session is used only when the
    // route carries none.
    val sessionId = entry.arguments?.getString("sessionId")
        ?: model.activeSessionId
    if (dependencies == null || sessionId == null) {
        UnavailableScreen()
        return
    }
    val resultsModel = viewModel<TransferResultsViewModel>(
        factory = viewModelFactory {
            // The sessionId is fixed when this entry first creates the model, and later values are
            // ignored.
            initializer { createTransferResultsViewModel(sessionId, dependencies, this) }
        },
    )
    TransferResultsScreen(
        viewModel = resultsModel,
        onBack = { deletedRefs ->
            if (deletedRefs.isNotEmpty()) {
                // The deleted refs go to the session model before the graph is popped, because
                // that model is the one the rest of the flow reads.
                model.onItemsDeleted(deletedRefs)
                // Se eliminaron ítems: la galería debe volver a cargarse.
                markGalleryStale(controller)
            }
            // Vuelve al inicio del grafo de /connect, sacándolo de la pila.
            controller.popBackStack("connect_graph", inclusive = true)
        },
    )
}
