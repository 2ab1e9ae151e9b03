/*
 * Shows a profile run through the phases of ProfileRunViewModel: the screen collects the view
 * model's state and picks one body per RunPhase. While building it shows progress; it shows a
 * message screen when the run is cancelled, unavailable or failed, and the full plan preview once
 * ready. Every user action goes back to the view model (cancel, retryRead, confirm, setExcluded,
 * setGroupExcluded), and the new state is drawn again from the collected flow. Both back paths
 * cancel an ongoing build before calling onBack. onConfirmed runs only when confirm() returns
 * true.
 */
package com.velmevio.mobile.ui.profiles

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.PlannedMove
import com.velmevio.mobile.domain.profiles.BuildPhase
import com.velmevio.mobile.domain.profiles.GroupOrigin
import com.velmevio.mobile.domain.profiles.ProfileBuildProgress
import com.velmevio.mobile.domain.profiles.RuleGroup
import com.velmevio.mobile.ui.common.BackNavigationButton
import com.velmevio.mobile.ui.common.BottomActionBar
import com.velmevio.mobile.ui.common.Button
import com.velmevio.mobile.ui.common.MediaUri
import com.velmevio.mobile.ui.common.OutlinedButton
import com.velmevio.mobile.ui.common.TextButton
import com.velmevio.mobile.ui.organize.issueText
import com.velmevio.mobile.ui.organize.text

/**
 * Tela de prévia do run de um perfil: constrói o plano, mostra os grupos por regra (com contagens
 * de movidos/ignorados), o período de data, os itens sem regra, os itens a mover (com switch por
 * item) e a confirmação.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfilePreviewScreen(
    viewModel: ProfileRunViewModel,
    onBack: () -> Unit,
    onConfirmed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes the whole screen on every emission, so every branch below reads
    // the same snapshot of the run state.
    val state by viewModel.state.collectAsState()
    // This is computed once per recomposition, so the BackHandler and the top-bar button act on
    // the phase of the latest composition and share the same cancel-then-leave order.
    val building = state.phase == RunPhase.BUILDING
    // Voltar durante a compilação cancela o build antes de sair.
    BackHandler {
        if (building) viewModel.cancel()
        // onBack runs in every phase, including READY, so leaving the preview never confirms
        // anything.
        onBack()
    }
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.profile_run_title, state.profileName)) },
                navigationIcon = {
                    BackNavigationButton(
                        onClick = {
                            if (building) viewModel.cancel()
                            onBack()
                        },
                        contentDescription = stringResource(R.string.profiles_back),
                    )
                },
            )
        },
        bottomBar = {
            if (state.phase == RunPhase.READY && state.plan != null) {
                // The bar appears only in READY with a non-null plan, the same condition under
                // which PreviewContent draws its list.
                BottomActionBar {
                    // When toMove is 0, the error-colored message sits above the confirm button,
                    // which is disabled for the same value.
                    if (state.toMove == 0) {
                        Text(
                            stringResource(R.string.profile_run_nothing_to_move),
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                    Button(
                        // Só prossegue se a confirmação deu certo; sem itens a mover o botão
                        // fica desabilitado (toMove == 0).
                        onClick = { if (viewModel.confirm()) onConfirmed() },
                        enabled = state.toMove > 0,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(stringResource(R.string.profile_run_confirm, state.toMove)) }
                }
            }
        },
    ) { padding ->
        when (state.phase) {
            // progress can be null before the first report; BuildingContent then shows a generic
            // label and an indeterminate bar.
            RunPhase.BUILDING -> BuildingContent(state.progress, viewModel::cancel, padding)

            // A cancelled run offers only the way back to the list, with no retry.
            RunPhase.CANCELLED -> MessageContent(padding) {
                Text(stringResource(R.string.profile_run_cancelled))
                OutlinedButton(onClick = onBack) { Text(stringResource(R.string.profile_run_back_list)) }
            }

            // The reason text is optional; if state.unavailable is null, only the back button is
            // shown.
            RunPhase.UNAVAILABLE -> MessageContent(padding) {
                state.unavailable?.let {
                    Text(it.text(), color = MaterialTheme.colorScheme.error)
                }
                OutlinedButton(onClick = onBack) { Text(stringResource(R.string.profile_run_back_list)) }
            }

            // FAILED reuses state.unavailable for its detail line and, unlike the other message
            // states, offers retryRead next to the back button.
            RunPhase.FAILED -> MessageContent(padding) {
                Text(
                    stringResource(R.string.profile_run_failed),
                    color = MaterialTheme.colorScheme.error,
                )
                state.unavailable?.let {
                    Text(it.text(), color = MaterialTheme.colorScheme.error)
                }
                Button(onClick = viewModel::retryRead) { Text(stringResource(R.string.profile_run_retry_read)) }
                OutlinedButton(onClick = onBack) { Text(stringResource(R.string.profile_run_back_list)) }
            }

            // The plan is not checked here; PreviewContent returns early itself if it is null.
            RunPhase.READY -> PreviewContent(state, viewModel, onConfirmed, padding)
        }
    }
}

// ---- Estados auxiliares ----------------------------------------------------------------------

@Composable
private fun BuildingContent(
    progress: ProfileBuildProgress?,
    onCancel: () -> Unit,
    padding: PaddingValues,
) {
    MessageContent(padding) {
        // The when covers null and both BuildPhase values, and each non-null phase formats the
        // label with done and total.
        val label = when (progress?.phase) {
            null -> stringResource(R.string.profile_run_progress_building)

            BuildPhase.READING_ORIENTATION ->
                stringResource(R.string.profile_run_progress_reading, progress.done, progress.total)

            BuildPhase.LISTING ->
                stringResource(R.string.profile_run_progress_listing, progress.done, progress.total)
        }
        Text(label, style = MaterialTheme.typography.titleMedium)
        // A determinate bar is used only when total is positive, which avoids a 0/0 fraction; for
        // example, done 3 and total 12 gives 0.25. Otherwise the bar is indeterminate.
        if (progress != null && progress.total > 0) {
            LinearProgressIndicator(
                progress = { progress.done.toFloat() / progress.total.toFloat() },
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        OutlinedButton(onClick = onCancel) { Text(stringResource(R.string.profile_run_cancel)) }
    }
}

/**
 * Shared layout for the non-list states: the Scaffold padding is applied first, then 16dp of inner
 * padding, with 12dp between children.
 */
@Composable
private fun MessageContent(
    padding: PaddingValues,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) { content() }
}

// ---- Prévia ----------------------------------------------------------------------------------

@Composable
private fun PreviewContent(
    state: ProfileRunUiState,
    viewModel: ProfileRunViewModel,
    onConfirmed: () -> Unit,
    padding: PaddingValues,
) {
    // With no plan the composable emits nothing, so the padding area stays empty.
    val plan = state.plan ?: return
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The header is a single lazy item holding the totals, the period, and the optional
        // outside-period and exclusion lines, so they scroll together.
        item {
            Text(
                stringResource(R.string.profile_run_summary, plan.totalItems, state.toMove),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                stringResource(R.string.profile_run_period, periodText(plan.period).text()),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The outside-period note is shown only for a positive count, so zero adds no row.
            if (plan.outsidePeriod > 0) {
                Text(
                    stringResource(R.string.profile_run_outside_period, plan.outsidePeriod),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Resumo discreto das exclusões.
            if (state.excludedToMove > 0) {
                Text(stringResource(R.string.profile_run_excluded_summary, state.excludedToMove))
            }
        }

        item { SectionTitle(R.string.profile_run_groups_title) }
        // The empty message is an extra item; the items call below still runs, with an empty list.
        if (plan.groups.isEmpty()) {
            item {
                Text(
                    stringResource(R.string.profile_run_groups_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The key joins the destination key with the string form of origin, so one destination can
        // appear once per origin. LazyColumn needs keys that are unique across the whole list, so
        // two groups with the same destination and origin would clash.
        items(plan.groups, key = { destinationGroupKey(it.destination) + it.origin }) { group ->
            GroupRow(group, state, viewModel)
        }
        // Items without a rule are only counted here; they get no rows of their own.
        if (plan.noRule.isNotEmpty()) {
            item {
                Text(
                    stringResource(R.string.profile_run_no_rule, plan.noRule.size),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // Itens bloqueados.
        if (plan.blocked.isNotEmpty()) {
            item {
                // The title is formatted with the number of blocked items, and the retry button
                // below it triggers the same read as in the FAILED state.
                SectionTitle(R.string.profile_run_blocked_title, plan.blocked.size)
                Text(
                    stringResource(R.string.profile_run_blocked_hint),
                    color = MaterialTheme.colorScheme.error,
                )
                // Blocked items wait on an orientation read, so the way out is to read again.
                OutlinedButton(onClick = viewModel::retryRead) {
                    Text(stringResource(R.string.profile_run_retry_read))
                }
            }
            // BlockedItemContent(plan.blocked) yields a function that is then invoked with the
            // lazy item scope and the row index. Rows are keyed by the item ref.
            items(plan.blocked.size, key = { plan.blocked[it].item.ref.toString() }) { i ->
                BlockedItemContent(plan.blocked)(this, i)
            }
        }

        // Conflitos entre regras: só aparecem quando há conflito.
        if (plan.conflicts.isNotEmpty()) {
            item { SectionTitle(R.string.profile_run_conflicts_title, plan.conflicts.size) }
            // The key joins the ref with the conflict kind name, so one item can list several
            // conflicts of different kinds without a key clash.
            items(
                plan.conflicts.size,
                key = { "${plan.conflicts[it].item.ref}${plan.conflicts[it].kind.name}" },
            ) { i ->
                val conflict = plan.conflicts[i]
                Text(
                    stringResource(
                        R.string.profile_run_row_name_reason,
                        conflict.item.displayName,
                        stringResource(conflictRes(conflict.kind)),
                    ),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        // Avisos do plano.
        if (plan.warnings.isNotEmpty()) {
            item { SectionTitle(R.string.profile_run_warnings_title) }
            // The index is part of the key, so two warnings with the same code and rule id still
            // get distinct keys.
            items(
                plan.warnings.size,
                key = { "${plan.warnings[it].code.name}/${plan.warnings[it].ruleId}/$it" },
            ) { i ->
                Text(
                    profileIssueText(plan.warnings[i]).text(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        // The count is the size of all planned moves, including skipped ones, which MoveRow shows
        // without a switch.
        item { SectionTitle(R.string.profile_run_items_title, plan.operation.moves.size) }
        // Exclusion is looked up per row from state, so flipping one switch changes only that
        // row's checked value on the next recomposition.
        items(plan.operation.moves.size, key = { plan.operation.moves[it].ref.toString() }) { i ->
            MoveRow(plan.operation.moves[i], state.isExcluded(plan.operation.moves[i].ref), viewModel)
        }
        // Trailing spacer so the last row does not sit flush against the end of the list.
        item { Spacer(Modifier.height(8.dp)) }
    }
}

@Composable
private fun GroupRow(
    group: RuleGroup,
    state: ProfileRunUiState,
    viewModel: ProfileRunViewModel,
) {
    // listOfNotNull drops zero counts: with 3 images and 0 videos only the photo part stays, and
    // with both at zero the list is empty and kind becomes an empty string.
    val parts = listOfNotNull(
        if (group.images > 0) stringResource(R.string.profile_run_count_photos, group.images) else null,
        if (group.videos > 0) stringResource(R.string.profile_run_count_videos, group.videos) else null,
    )
    // The two parts are joined with the literal " e " connector, giving "A e B"; a single part is
    // used unchanged.
    val kind = parts.joinToString(" e ")
    val origin = when (val o = group.origin) {
        is GroupOrigin.ByRule -> {
            // A rule id missing from state.rules gives a null rule, so the unnamed label is used
            // with priority 0.
            val rule = state.rules[o.ruleId]
            val name = rule?.name
                ?: stringResource(R.string.profile_run_origin_unnamed, rule?.priority ?: 0)
            stringResource(R.string.profile_run_origin_rule, name)
        }

        GroupOrigin.Default -> stringResource(R.string.profile_run_origin_default)
    }
    // Exclusão por grupo: desliga todos os itens do grupo (ou religa).
    val excludedInGroup = state.excludedInGroup(group)
    // allExcluded decides the button's action: pressing sets exclusion to its negation, so a group
    // that is only partly excluded gets fully excluded, and a fully excluded one is fully included
    // again.
    val allExcluded = state.isGroupExcluded(group)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            stringResource(R.string.profile_run_group_line, kind, group.destination.relativePath),
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            stringResource(R.string.profile_run_group_detail, origin, group.toMove, group.skipped),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (excludedInGroup > 0) {
            Text(stringResource(R.string.profile_run_group_excluded, excludedInGroup))
        }
        // The whole group changes in one view-model call rather than through separate per-item
        // setExcluded calls.
        TextButton(onClick = { viewModel.setGroupExcluded(group, !allExcluded) }) {
            Text(
                stringResource(
                    if (allExcluded) R.string.profile_run_group_include
                    else R.string.profile_run_group_exclude,
                ),
            )
        }
    }
}

@Composable
private fun MoveRow(
    move: PlannedMove,
    excluded: Boolean,
    viewModel: ProfileRunViewModel,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The thumbnail model is the string from MediaUri.of(ref) parsed into a Uri, cropped to a
        // 56dp rounded square. It has no content description, since the name is shown next to it.
        AsyncImage(
            model = Uri.parse(MediaUri.of(move.ref)),
            contentDescription = null,
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop,
        )
        // weight(1f) lets the text column take the space left between the thumbnail and the
        // switch.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                move.snapshot.displayName,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
            )
            // The destination is built by appending targetName directly to the target's
            // relativePath; no separator is added here.
            Text(
                stringResource(
                    R.string.profile_run_item_line,
                    move.snapshot.folder.relativePath,
                    move.target.relativePath + move.targetName,
                ),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
            // Issue text is shown only for skipped items that carry an issue; planned items never
            // show it, even if issue is set.
            if (move.state == ItemState.SKIPPED) {
                move.issue?.let {
                    Text(issueText(it.kind).text(), style = MaterialTheme.typography.labelMedium)
                }
            }
        }
        // Só item planejado pode ser excluído da execução; "ignorado" fica intocável.
        if (move.state == ItemState.PLANNED) {
            // Checked means included, so the callback passes the inverse: turning the switch off
            // calls setExcluded(ref, true).
            Switch(
                checked = !excluded,
                onCheckedChange = { viewModel.setExcluded(move.ref, !it) },
            )
        }
    }
}

@Composable
internal fun SectionTitle(
    @StringRes resId: Int,
    count: Int? = null,
) {
    // With a count, the resource is formatted with it as its argument; without one, the plain
    // overload is used, so count-taking titles must always get a count.
    val title = if (count != null) stringResource(resId, count) else stringResource(resId)
    Text(title, style = MaterialTheme.typography.titleSmall)
}
