/*
 * The details page of one item: file, storage path (copy, go to folder), dates, resolution and
 * orientation, the video's technical data and the location line.
 */
package com.velmevio.mobile.ui.gallery

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R
import com.velmevio.mobile.data.location.LocationDetailState
import com.velmevio.mobile.domain.media.DateSource
import com.velmevio.mobile.domain.media.LocationStatus
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.ui.common.ActionRow
import com.velmevio.mobile.ui.common.BackNavigationButton
import com.velmevio.mobile.ui.common.TextButton
import com.velmevio.mobile.ui.common.formatBytes
import com.velmevio.mobile.ui.common.formatDuration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

private val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.forLanguageTag("pt-BR"))

/** Shows [details]; the fresh copy of the item wins over the gallery's copy once it is read. */
@Composable
fun MediaDetailsPage(
    details: MediaDetailsUiState,
    consentAvailable: Boolean,
    onBack: () -> Unit,
    onToggleCoordinates: () -> Unit,
    onEnableConsent: () -> Unit,
    onGoToFolder: () -> Unit,
) {
    val context = LocalContext.current
    val item = details.freshItem ?: details.item
    val dash = stringResource(R.string.details_unavailable_dash)
    BackHandler(onBack = onBack)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.details_title)) },
                navigationIcon = { BackNavigationButton(onClick = onBack, contentDescription = stringResource(R.string.gallery_back)) },
            )
        },
    ) { innerPadding ->
        Column(
            Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            if (details.isFreshLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (details.fileNotFound) {
                Text(stringResource(R.string.details_file_not_found), color = MaterialTheme.colorScheme.error)
            }
            DetailsSection(R.string.details_section_file) {
                DetailLine(R.string.details_file_name, item.displayName)
                DetailLine(
                    R.string.details_file_type,
                    stringResource(if (item.ref.kind == MediaKind.VIDEO) R.string.gallery_type_video else R.string.gallery_type_photo),
                )
                DetailLine(R.string.details_file_format, item.mimeType ?: dash)
                DetailLine(R.string.details_file_extension, item.extension.ifEmpty { dash })
                DetailLine(R.string.details_file_size, formatBytes(item.sizeBytes))
            }
            DetailsSection(R.string.details_section_storage) {
                val path = details.displayPath.ifEmpty { stringResource(R.string.details_path_unavailable) }
                Text(path, style = MaterialTheme.typography.bodyLarge)
                ActionRow {
                    TextButton(onClick = { copyPath(context, details.displayPath) }, enabled = details.displayPath.isNotEmpty()) {
                        Text(stringResource(R.string.details_action_copy_path))
                    }
                    TextButton(onClick = onGoToFolder) { Text(stringResource(R.string.details_action_go_to_folder)) }
                }
            }
            DetailsSection(R.string.details_section_date) {
                val label = when (item.dateSource) {
                    DateSource.TAKEN -> R.string.details_date_taken
                    DateSource.MODIFIED -> R.string.details_date_modified_only
                    DateSource.ADDED -> R.string.details_date_added_only
                    DateSource.NONE -> R.string.details_date_unknown
                }
                DetailLine(label, if (item.hasValidDate) formatDateTime(item.effectiveDateMs) else dash)
                if (item.dateSource == DateSource.TAKEN && item.dateModifiedMs > 0L) {
                    Text(
                        stringResource(R.string.details_date_modified_secondary, formatDateTime(item.dateModifiedMs)),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            DetailsSection(R.string.details_section_advanced) {
                val width = item.storedWidth
                val height = item.storedHeight
                DetailLine(
                    R.string.details_resolution,
                    if (width != null && height != null) stringResource(R.string.details_resolution_value, width, height) else dash,
                )
                DetailLine(
                    R.string.details_orientation,
                    stringResource((item.orientation ?: details.item.orientation)?.labelRes() ?: R.string.details_orientation_unread),
                )
            }
            if (item.ref.kind == MediaKind.VIDEO) {
                val video = details.videoMetadata
                DetailsSection(R.string.details_section_video) {
                    DetailLine(R.string.details_video_codec, video?.codec ?: dash)
                    DetailLine(
                        R.string.details_video_fps,
                        video?.frameRate?.let { stringResource(R.string.details_video_fps_value, String.format(Locale.ROOT, "%.2f", it)) } ?: dash,
                    )
                    DetailLine(R.string.details_video_duration, (item.durationMs ?: video?.durationMs)?.let(::formatDuration) ?: dash)
                }
            }
            DetailsSection(R.string.details_section_location) {
                LocationLines(details, consentAvailable, onToggleCoordinates, onEnableConsent)
            }
        }
    }
}

/** The location line by consent, permission and what the resolver found. */
@Composable
private fun LocationLines(
    details: MediaDetailsUiState,
    consentAvailable: Boolean,
    onToggleCoordinates: () -> Unit,
    onEnableConsent: () -> Unit,
) {
    when (val location = details.locationState) {
        LocationDetailState.Loading -> Text(stringResource(R.string.details_location_identifying))
        LocationDetailState.ConsentOff -> {
            Text(stringResource(R.string.details_location_consent_off))
            if (consentAvailable) {
                TextButton(onClick = onEnableConsent) { Text(stringResource(R.string.details_location_enable_consent)) }
            }
        }
        LocationDetailState.PermissionMissing -> Text(stringResource(R.string.details_location_no_permission))
        LocationDetailState.NoGps -> Text(stringResource(R.string.details_location_no_gps))
        LocationDetailState.GeocoderUnavailable,
        LocationDetailState.Unidentified,
        -> Text(stringResource(R.string.details_location_unidentified))
        is LocationDetailState.Identified -> {
            val place = if (location.location.status == LocationStatus.ABROAD) {
                stringResource(R.string.details_location_abroad)
            } else {
                listOfNotNull(location.city, location.location.stateName ?: location.location.stateCode)
                    .joinToString(", ")
                    .ifEmpty { stringResource(R.string.details_location_unidentified) }
            }
            Text(place, style = MaterialTheme.typography.bodyLarge)
            val point = location.point
            if (point != null) {
                if (details.showCoordinates) {
                    Text(
                        stringResource(
                            R.string.details_location_coords_value,
                            String.format(Locale.ROOT, "%.5f", point.latitude),
                            String.format(Locale.ROOT, "%.5f", point.longitude),
                        ),
                    )
                }
                TextButton(onClick = onToggleCoordinates) { Text(stringResource(R.string.details_location_show_coords)) }
            }
        }
    }
}

@Composable
private fun DetailsSection(title: Int, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(title), style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
        content()
    }
}

@Composable
private fun DetailLine(label: Int, value: String) {
    Column {
        Text(stringResource(label), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyLarge)
    }
}

private fun formatDateTime(epochMs: Long): String =
    DATE_TIME.format(Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()))

/** Puts the path on the clipboard and says so. */
private fun copyPath(context: Context, path: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(path, path))
    Toast.makeText(context, R.string.details_path_copied, Toast.LENGTH_SHORT).show()
}
