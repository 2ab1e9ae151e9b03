/*
 * Building blocks several screens share: state message, info banner, brand header, filter chip,
 * folder card, and the count formatting of the result tiles.
 */
package com.velmevio.mobile.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.velmevio.mobile.R
import com.velmevio.mobile.data.media.mediaItemUri
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.ui.common.formatBytes
import java.text.NumberFormat
import java.util.Locale

/** Whole numbers with pt-BR digit grouping, e.g. 12345 → "12.345". */
fun formatCount(value: Int): String = NumberFormat.getIntegerInstance(Locale.forLanguageTag("pt-BR")).format(value)

/** A centred icon, title and body for loading, empty and failed states; an empty body is left out. */
@Composable
fun StateMessage(icon: ImageVector, title: String, body: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(48.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        if (body.isNotEmpty()) {
            Text(body, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** A tinted note with a leading icon. */
@Composable
fun InfoBanner(message: String, icon: ImageVector, modifier: Modifier = Modifier) {
    Surface(modifier = modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.secondaryContainer) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Icon(icon, contentDescription = null)
            Text(message, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** The title block at the top of a tab, with an optional subtitle. */
@Composable
fun BrandHeader(title: String, modifier: Modifier = Modifier, subtitle: String? = null) {
    Column(modifier.fillMaxWidth().padding(16.dp, 12.dp)) {
        Text(title, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.primary)
        if (subtitle != null) {
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** A filter chip with an optional leading icon. */
@Composable
fun AppChip(selected: Boolean, onClick: () -> Unit, label: String, icon: ImageVector? = null) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        leadingIcon = icon?.let { { Icon(it, contentDescription = null, modifier = Modifier.size(FilterChipDefaults.IconSize)) } },
    )
}

/** What a folder card shows; an empty [name] is the root folder. */
data class FolderCardData(
    val name: String,
    val path: String,
    val imageCount: Int,
    val videoCount: Int,
    val totalBytes: Long,
    val previews: List<MediaRef>,
)

/**
 * A folder: up to three preview images, name, path, counts and size, an optional [secondary]
 * line, and, with [onDetails], a menu holding the details action.
 */
@Composable
fun FolderCard(
    data: FolderCardData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onDetails: (() -> Unit)? = null,
    secondary: (@Composable () -> Unit)? = null,
) {
    Card(onClick = onClick, modifier = modifier.fillMaxWidth(), enabled = enabled, shape = MaterialTheme.shapes.large) {
        if (data.previews.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                data.previews.take(3).forEach { ref ->
                    AsyncImage(
                        model = mediaItemUri(ref),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.weight(1f).aspectRatio(1f).clip(MaterialTheme.shapes.extraSmall),
                    )
                }
            }
        }
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    data.name.ifEmpty { stringResource(R.string.folder_root) },
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(data.path, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    listOf(
                        pluralStringResource(R.plurals.folder_photos, data.imageCount, data.imageCount),
                        pluralStringResource(R.plurals.folder_videos, data.videoCount, data.videoCount),
                        formatBytes(data.totalBytes),
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                secondary?.invoke()
            }
            if (onDetails != null) {
                var menuOpen by remember { mutableStateOf(false) }
                Box {
                    IconButton(onClick = { menuOpen = true }) {
                        Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.folder_menu))
                    }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.folder_details)) },
                            onClick = {
                                menuOpen = false
                                onDetails()
                            },
                        )
                    }
                }
            }
        }
    }
}
