package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R
import com.velmevio.mobile.connect.domain.DesktopReachability
import com.velmevio.mobile.connect.domain.models.DiscoveredDesktop
import com.velmevio.mobile.connect.domain.models.PairedDesktop

/** Management-mode card of a paired desktop: name, reachability badge, rename and forget. */
@Composable
fun ManagedDesktopCard(
    desktop: PairedDesktop,
    reachability: DesktopReachability,
    onRename: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(modifier = modifier.fillMaxWidth()) {
        Row(Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(desktop.name, style = MaterialTheme.typography.titleMedium)
                // UNKNOWN (discovery not running) shows no badge.
                when (reachability) {
                    DesktopReachability.ONLINE -> Text(
                        stringResource(R.string.connect_paired_status_online),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    DesktopReachability.NOT_FOUND -> Text(
                        stringResource(R.string.connect_paired_status_not_found),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    DesktopReachability.UNKNOWN -> Unit
                }
            }
            IconButton(onClick = onRename, content = ComposableSingletonsManagedDesktopCard.renameIcon)
            IconButton(onClick = onRemove, content = ComposableSingletonsManagedDesktopCard.forgetIcon)
        }
    }
}

/** Selectable card of a paired desktop (select mode). */
@Composable
internal fun PairedDesktopCard(desktop: PairedDesktop, onClick: () -> Unit) {
    DesktopCard(desktop.name, desktop.endpoints.joinToString(", "), onClick)
}

/** Card of a desktop found on the network. */
@Composable
internal fun DiscoveredDesktopCard(discovered: DiscoveredDesktop, onClick: () -> Unit) {
    DesktopCard(discovered.name, discovered.endpoint, onClick)
}

@Composable
private fun DesktopCard(name: String, detail: String, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(name, style = MaterialTheme.typography.titleMedium)
            Text(detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
