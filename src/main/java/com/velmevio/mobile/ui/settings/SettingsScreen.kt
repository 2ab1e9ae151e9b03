/*
 * The Settings tab (the Connect card when Connect is available, Trash, About) and the About
 * screen with the installed version, developer and site.
 */
package com.velmevio.mobile.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.velmevio.mobile.R
import com.velmevio.mobile.connect.domain.ConnectHomeSummary
import com.velmevio.mobile.connect.ui.ConnectHomeViewModel
import com.velmevio.mobile.ui.common.BackNavigationButton

@Composable
fun SettingsScreen(
    connectHomeViewModel: ConnectHomeViewModel?,
    onOpenConnect: () -> Unit,
    onAbout: () -> Unit,
    onTrash: () -> Unit,
) {
    Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.home_settings)) }) }) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            if (connectHomeViewModel != null) {
                val summary by connectHomeViewModel.summary.collectAsState()
                val hasPaired = summary != ConnectHomeSummary.NoDesktop
                // Discovery runs only while the tab is shown and a desktop is paired.
                LifecycleResumeEffect(connectHomeViewModel, hasPaired) {
                    connectHomeViewModel.onHomeVisible(hasPaired)
                    onPauseOrDispose { connectHomeViewModel.onHomeHidden() }
                }
                Text(
                    stringResource(R.string.connect_settings_section),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(16.dp, 8.dp),
                )
                SettingsRow(stringResource(R.string.connect_settings_title), connectSummaryText(summary), onOpenConnect)
            }
            SettingsRow(stringResource(R.string.empty_trash_title), stringResource(R.string.empty_trash_settings_summary), onTrash)
            SettingsRow(stringResource(R.string.about_title), stringResource(R.string.about_settings_summary), onAbout)
        }
    }
}

@Composable
private fun connectSummaryText(summary: ConnectHomeSummary): String {
    val (text, others) = when (summary) {
        ConnectHomeSummary.NoDesktop -> stringResource(R.string.connect_home_summary_none) to 0
        is ConnectHomeSummary.Paired -> stringResource(R.string.connect_home_summary_paired, summary.name) to summary.otherCount
        is ConnectHomeSummary.Online -> stringResource(R.string.connect_home_summary_online, summary.name) to summary.otherCount
    }
    return if (others > 0) "$text ${stringResource(R.string.connect_home_summary_more, others)}" else text
}

@Composable
private fun SettingsRow(title: String, summary: String, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(summary) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/** The installed app's versionName from the package manager, read once per composition. */
@Composable
fun rememberInstalledVersionName(): String? {
    val context = LocalContext.current
    return remember(context) { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
}

@Composable
fun AboutScreen(installedVersionName: String?, onBack: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.about_title)) },
                navigationIcon = { BackNavigationButton(onClick = onBack, contentDescription = stringResource(R.string.about_back)) },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            ListItem(
                headlineContent = { Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall) },
                supportingContent = { Text(stringResource(R.string.app_tagline)) },
            )
            if (installedVersionName != null) {
                ListItem(headlineContent = { Text(stringResource(R.string.about_version, installedVersionName)) })
            }
            ListItem(
                overlineContent = { Text(stringResource(R.string.about_developer_label)) },
                headlineContent = { Text(stringResource(R.string.about_developer_name)) },
            )
            ListItem(
                overlineContent = { Text(stringResource(R.string.about_site_label)) },
                headlineContent = { Text(stringResource(R.string.about_site)) },
            )
        }
    }
}
