package com.velmevio.mobile.connect.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.velmevio.mobile.R
import com.velmevio.mobile.ui.common.BackNavigationButton
import com.velmevio.mobile.ui.common.formatBytes

/**
 * The chosen desktop, the number and bytes of the selected media and the desktop's import
 * profiles; start stages the transfer, starts the service and calls [onConnect].
 */
@Composable
fun PrepareTransferScreen(
    viewModel: PrepareTransferViewModel,
    onBack: () -> Unit,
    onConnect: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsPrepareTransferScreenKt.title,
                navigationIcon = { BackNavigationButton(onBack, stringResource(R.string.gallery_back)) },
            )
        },
        bottomBar = {
            Button(
                onClick = {
                    viewModel.startTransfer(context)
                    if (viewModel.uiState.value.isTransferStarted) onConnect()
                },
                enabled = state.desktop != null && state.selectedProfileId != null && !state.isTransferStarted,
                modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp),
                content = ComposableSingletonsPrepareTransferScreenKt.startButton,
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            state.desktop?.let { desktop ->
                item { Text(stringResource(R.string.connect_prepare_desktop_label, desktop.name), style = MaterialTheme.typography.titleMedium) }
            }
            item { Text(stringResource(R.string.connect_prepare_media_count, state.totalFiles, formatBytes(state.totalBytes))) }
            item { Text(stringResource(R.string.connect_prepare_profile_label), style = MaterialTheme.typography.titleSmall) }
            if (state.isLoadingProfiles) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(20.dp))
                        Text(stringResource(R.string.connect_prepare_profile_loading), Modifier.padding(start = 8.dp))
                    }
                }
            }
            items(state.profiles, key = { it.id }) { profile ->
                val selected = profile.id == state.selectedProfileId
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(selected = selected, role = Role.RadioButton, onClick = { viewModel.selectProfile(profile.id) }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = selected, onClick = null)
                    Text(profile.name, Modifier.padding(start = 8.dp))
                }
            }
            state.errorMessage?.let { message ->
                item { Text(message, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}
