/*
 * Lists stored transfer sessions from the DAO as cards, one per session, each showing its local
 * date, its file count and its size. The flow is collected straight from the DAO, so the list
 * follows database changes, and tapping a card hands its session id on.
 */
package com.velmevio.mobile.connect.ui

// Not named WifiHistoryScreen.kt: the nested object ComposableSingletons.WifiHistoryScreenKt already
// has the class name the Compose compiler would give such a file.

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R
import com.velmevio.mobile.data.db.ConnectDao
import com.velmevio.mobile.ui.common.BackNavigationButton
import com.velmevio.mobile.ui.common.formatBrDate
import com.velmevio.mobile.ui.common.formatBytes
import java.time.Instant
import java.time.ZoneId

/** Past transfer sessions, newest first; a tap hands the session id to [onSession]. */
@Composable
fun WifiHistoryScreen(
    dao: ConnectDao,
    onBack: () -> Unit,
    onSession: (String) -> Unit,
) {
    // remember(dao) keeps one flow per DAO instead of starting a new query on each recomposition.
    // Until it emits, the empty initial list shows the empty-history text.
    val sessions by remember(dao) { dao.getAllSessions() }.collectAsState(initial = emptyList())
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletons.WifiHistoryScreenKt.titleLambda,
                navigationIcon = { BackNavigationButton(onBack, stringResource(R.string.gallery_back)) },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(horizontal = 16.dp),
        ) {
            item(content = ComposableSingletons.WifiHistoryScreenKt.spacer16Lambda)
            // With no sessions, the items call below adds nothing, so this text is the only
            // content after the top spacer.
            if (sessions.isEmpty()) {
                item { Text(stringResource(R.string.connect_history_empty), color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            // Keyed by sessionId, which must be unique across the list.
            items(sessions, key = { it.sessionId }) { session ->
                Card(onClick = { onSession(session.sessionId) }, modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        // The UTC timestamp becomes a date in the device's zone, so 23:30 UTC on
                        // one day shows as the next day in a zone two hours ahead.
                        Text(
                            formatBrDate(Instant.ofEpochMilli(session.createdAtUtcMs).atZone(ZoneId.systemDefault()).toLocalDate()),
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(stringResource(R.string.connect_prepare_media_count, session.totalFiles, formatBytes(session.totalBytes)))
                    }
                }
                // A small spacer follows each card, including the last one.
                ComposableSingletons.WifiHistoryScreenKt.spacer8Lambda(this)
            }
        }
    }
}
