/*
 * Builds the desktop picker from three view-model flows: the UI state, the paired list and
 * reachability. Discovery starts when the screen enters composition, and a disposer takes over
 * when the screen leaves. The list shows the pairing buttons, then the paired desktops, then the
 * discovered ones. Dialogs are drawn after the Scaffold and are chosen only from state: manual
 * pairing, a pairing spinner, errors, removal and a local rename target. A pairing success set in
 * the state is consumed once and then turns into navigation or a snackbar, and manual pairing runs
 * in two steps, probe first and then code.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R
import com.velmevio.mobile.connect.domain.models.DiscoveredDesktop
import com.velmevio.mobile.connect.domain.models.PairedDesktop
import com.velmevio.mobile.connect.ui.ComposableSingletonsSelectDesktopScreenKt as Singletons
import com.velmevio.mobile.ui.common.BackNavigationButton
import kotlinx.coroutines.launch

/**
 * Choose a desktop for a transfer or, in [managementMode], manage the paired desktops: paired and
 * discovered desktops, QR and manual pairing, history and paired-desktops buttons.
 */
@Composable
fun SelectDesktopScreen(
    viewModel: SelectDesktopViewModel,
    onBack: () -> Unit,
    onNavigateToPrepare: (PairedDesktop) -> Unit,
    onOpenPaired: () -> Unit,
    onOpenHistory: () -> Unit,
    managementMode: Boolean,
) {
    val state by viewModel.uiState.collectAsState()
    val paired by viewModel.pairedDesktops.collectAsState()
    // Kept as the State object rather than unwrapped with by, so this composable never reads its
    // value. It goes whole to DesktopItemContent, and only code that reads it there recomposes
    // when reachability changes.
    val reachability = viewModel.reachability.collectAsState()
    // The desktop whose rename dialog is open, or null for none. It lives only in this
    // composition, not in the view model, and plain remember does not keep it across activity
    // recreation.
    val desktopToRename = remember { mutableStateOf<PairedDesktop?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Each scanned text goes to the view model; a cancelled scan never calls it.
    val scanQr = rememberQrScanLauncher(viewModel::onQrScanned)

    // Keyed on the view model, so discovery starts on entering composition and again for a new
    // view model. The returned disposer runs when the screen leaves or the key changes.
    DisposableEffect(viewModel) {
        viewModel.startDiscovery()
        DiscoveryDisposer(viewModel)
    }

    // A finished pairing opens Prepare, or in management mode only shows a notice.
    LaunchedEffect(state.pairedSuccessDesktop) {
        // A null desktop means no pairing success is waiting, so the effect ends at once.
        val desktop = state.pairedSuccessDesktop ?: return@LaunchedEffect
        // Cleared before acting so the same success is never handled twice. Clearing changes this
        // effect's key, but the running block keeps going until its next suspension point, so the
        // plain navigation call below still happens.
        viewModel.clearSuccess()
        // afterPairing decides from the mode and the desktop name; only the Notice result carries
        // a name for the message.
        when (val next = afterPairing(managementMode, desktop.name)) {
            AfterPairing.OpenPrepare -> onNavigateToPrepare(desktop)
            is AfterPairing.Notice ->
                // Launched apart: clearing the success changes this effect's key and cancels it.
                scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.deeplink_paired_message, next.desktopName)) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(stringResource(if (managementMode) R.string.deeplink_manage_title else R.string.connect_select_desktop_title))
                },
                navigationIcon = { BackNavigationButton(onBack, stringResource(R.string.gallery_back)) },
                actions = {
                    IconButton(onClick = onOpenHistory, content = Singletons.historyIcon)
                    IconButton(onClick = onOpenPaired, content = Singletons.pairedDesktopsIcon)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
        ) {
            // First row: QR scan and manual endpoint entry, the two ways to start pairing.
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = scanQr, content = Singletons.scanQrLabel)
                    OutlinedButton(onClick = OpenManualDialogAction(viewModel), content = Singletons.manualIpLabel)
                }
            }
            item(content = Singletons.largeSpacer)
            item(content = Singletons.pairedHeader)
            item(content = Singletons.smallSpacer)
            // With no paired desktops, a single placeholder item stands in for the rows.
            if (paired.isEmpty()) {
                item(content = Singletons.pairedEmptyText)
            } else {
                val desktopItem = DesktopItemContent(paired, managementMode, viewModel, onNavigateToPrepare, reachability, desktopToRename)
                // Rows are keyed by desktopId so each row keeps its state when the list reorders.
                // LazyColumn rejects two rows with the same key, so ids must be unique within the
                // list.
                items(
                    count = paired.size,
                    key = IndexedKeyFunction({ (it as PairedDesktop).desktopId }, paired),
                    contentType = IndexedContentTypeFunction(NullContentType, paired),
                ) { desktopItem(this, it) }
            }
            item(content = Singletons.largeSpacer)
            item {
                Text(
                    stringResource(R.string.connect_section_discovered),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            item(content = Singletons.smallSpacer)
            val discovered = state.discoveredDesktops
            // There are three outcomes: entries found show as rows, none found while discovery
            // runs shows a searching note, and none found after it stops shows the not-found text.
            if (discovered.isEmpty()) {
                if (state.isDiscovering) {
                    item(content = Singletons.searchingText)
                } else {
                    item { Text(stringResource(R.string.connect_no_desktops_found), style = MaterialTheme.typography.bodyMedium) }
                }
            } else {
                val discoveredItem = DiscoveredItemContent(discovered, viewModel)
                // Discovered rows are keyed by endpoint, so each endpoint may appear only once in
                // the list.
                items(
                    count = discovered.size,
                    key = IndexedKeyFunction2({ (it as DiscoveredDesktop).endpoint }, discovered),
                    contentType = IndexedContentTypeFunction2(NullContentType2, discovered),
                ) { discoveredItem(this, it) }
            }
        }
    }

    // The dialogs come after the Scaffold so they draw above it; more than one can be visible if
    // their states are set at the same time.
    if (state.showManualDialog) {
        ManualPairingDialog(viewModel, state)
    }
    if (state.isPairing) {
        // An empty dismiss handler and an empty confirm button leave the user no way to close this
        // dialog; it goes away only when isPairing turns false.
        AlertDialog(
            onDismissRequest = {},
            title = Singletons.pairingTitle,
            text = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(24.dp))
                    // A missing pairing message shows as empty text beside the spinner.
                    Text(state.pairingMessage.orEmpty(), Modifier.padding(start = 16.dp))
                }
            },
            confirmButton = Singletons.emptyConfirmButton,
        )
    }
    // Dismissing and the OK button share one ClearErrorAction, so either way the error goes to the
    // view model to be cleared, and the dialog stays until errorMessage is null.
    state.errorMessage?.let { message ->
        val clearError = ClearErrorAction(viewModel)
        AlertDialog(
            onDismissRequest = clearError,
            title = Singletons.errorTitle,
            text = { Text(message) },
            confirmButton = { TextButton(onClick = clearError, content = Singletons.errorOkText) },
        )
    }
    // Renaming calls the view model first and then closes the dialog; dismissing only closes it.
    desktopToRename.value?.let { desktop ->
        RenameDesktopDialog(
            desktop = desktop,
            onRename = { name ->
                viewModel.renameDesktop(desktop, name)
                desktopToRename.value = null
            },
            onDismiss = { desktopToRename.value = null },
        )
    }
    // Unlike the rename target, the pending removal is view-model state. Confirm and cancel both
    // go to the view model, and the dialog stays until pendingRemoval is null.
    state.pendingRemoval?.let { desktop ->
        RemoveDesktopDialog(desktop, onConfirm = viewModel::confirmRemoval, onDismiss = viewModel::cancelRemoval)
    }
}

/** Manual pairing: probe host[:port], show the certificate fingerprint, then confirm with the short code. */
@Composable
private fun ManualPairingDialog(viewModel: SelectDesktopViewModel, state: SelectDesktopUiState) {
    // The probed fingerprint splits the dialog into two steps: null means the endpoint has not
    // been probed yet, and non-null adds the fingerprint and the code field.
    val fingerprint = state.probedFingerprint
    AlertDialog(
        onDismissRequest = viewModel::closeManualDialog,
        title = Singletons.manualPairingTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = state.manualEndpoint,
                    onValueChange = viewModel::updateManualEndpoint,
                    label = Singletons.ipLabel,
                    placeholder = Singletons.ipPlaceholder,
                    singleLine = true,
                )
                // A spinner shows while the certificate probe runs.
                if (state.isProbingCert) CircularProgressIndicator(Modifier.size(24.dp))
                if (fingerprint != null) {
                    Text(stringResource(R.string.connect_pairing_fingerprint_title), style = MaterialTheme.typography.labelLarge)
                    Text(fingerprint, fontFamily = FontFamily.Monospace)
                    OutlinedTextField(
                        value = state.manualCode,
                        onValueChange = viewModel::updateManualCode,
                        label = Singletons.codeLabel,
                        placeholder = Singletons.codePlaceholder,
                        singleLine = true,
                    )
                }
            }
        },
        confirmButton = {
            if (fingerprint == null) {
                // Probe is enabled only for a non-blank endpoint and while no probe is running, so
                // a second tap cannot start a parallel probe.
                TextButton(
                    onClick = { viewModel.probeCertificate(state.manualEndpoint) },
                    enabled = state.manualEndpoint.isNotBlank() && !state.isProbingCert,
                ) { Text(stringResource(R.string.connect_pairing_probe_cert)) }
            } else {
                // Confirm sends the endpoint and code as they are in state now, and it is enabled
                // once the code is non-blank.
                TextButton(
                    onClick = { viewModel.confirmManualPairing(state.manualEndpoint, state.manualCode) },
                    enabled = state.manualCode.isNotBlank(),
                    content = Singletons.confirmPairingText,
                )
            }
        },
        dismissButton = { TextButton(onClick = viewModel::closeManualDialog, content = Singletons.manualCancelText) },
    )
}
