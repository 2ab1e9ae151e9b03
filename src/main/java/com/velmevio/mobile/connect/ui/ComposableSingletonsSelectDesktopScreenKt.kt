/*
 * Holds the fixed pieces of content for the desktop-selection screen: icons, button labels, list
 * headers, spacers and dialog texts. Each is stored as a val on a single object, so every caller
 * receives the same lambda instance. The receiver type of each lambda decides where it can go.
 * Plain lambdas fill ordinary content slots, RowScope lambdas fill row-based content such as
 * button bodies, and LazyItemScope lambdas become items in a lazy list.
 */
package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R

// Shared composable lambdas used by SelectDesktopScreen.
internal object ComposableSingletonsSelectDesktopScreenKt {

    /**
     * This icon sets a content description from a string resource because no text is drawn beside
     * it, so the description is its only label.
     */
    internal val historyIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.History, contentDescription = stringResource(R.string.connect_history_button))
    }

    internal val pairedDesktopsIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.connect_paired_button))
    }

    /**
     * The icon's description is null because the Text beside it already names the action. The 8dp
     * start padding separates that text from the 20dp icon.
     */
    internal val scanQrLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.QrCodeScanner, contentDescription = null, modifier = Modifier.size(20.dp))
        Text(stringResource(R.string.connect_scan_qr), modifier = Modifier.padding(start = 8.dp))
    }

    /**
     * This uses the same 20dp icon and 8dp text layout as the QR scan content, so the two options
     * line up when shown together.
     */
    internal val manualIpLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(20.dp))
        Text(stringResource(R.string.connect_manual_ip), modifier = Modifier.padding(start = 8.dp))
    }

    /**
     * This 8dp spacer is a list item of its own. It adds a vertical gap inside the lazy list
     * without adding padding to the neighbouring items.
     */
    internal val smallSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * The primary colour and bold weight set this header apart from the muted body texts below it.
     */
    internal val pairedHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.connect_section_paired),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }

    /**
     * This uses the same muted onSurfaceVariant colour and bodyMedium style as the searching text.
     */
    internal val pairedEmptyText: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.connect_paired_empty),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    internal val searchingText: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.connect_searching_network),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * A wider 16dp gap than the 8dp spacer above.
     */
    internal val largeSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * Renders nothing when invoked.
     */
    internal val emptyConfirmButton: @Composable () -> Unit = {}

    internal val pairingTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.connect_pairing_title))
    }

    internal val errorOkText: @Composable RowScope.() -> Unit = {
        Text("OK")
    }

    internal val errorTitle: @Composable () -> Unit = {
        Text("Aviso")
    }

    internal val confirmPairingText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.connect_pairing_btn_confirm))
    }

    internal val manualCancelText: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    internal val manualPairingTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.connect_manual_ip))
    }

    /**
     * The IP and code fields each get a label lambda and a hint lambda, all read from string
     * resources.
     */
    internal val ipLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.connect_pairing_ip_label))
    }

    internal val ipPlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.connect_pairing_ip_hint))
    }

    internal val codeLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.connect_pairing_code_label))
    }

    internal val codePlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.connect_pairing_code_hint))
    }
}
