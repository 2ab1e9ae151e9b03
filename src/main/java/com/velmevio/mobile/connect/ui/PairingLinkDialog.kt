package com.velmevio.mobile.connect.ui

import androidx.annotation.StringRes
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.res.stringResource
import com.velmevio.mobile.R
import com.velmevio.mobile.connect.deeplink.PairingDeepLink
import com.velmevio.mobile.connect.deeplink.PendingPairingLink

/**
 * The deep-link confirmation surface.
 * Every link arrives unconfirmed; a pairing is never initiated from a tap on this
 * surface alone — confirming it only hands control back through [onConfirm].
 *
 * The caller decides whether to show it and what dismissing it means; this
 * composable only reports the choice through [onConfirm] or [onDismiss].
 */
@Composable
fun PairingLinkDialog(
    link: String,
    connectAvailable: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    nowEpochSeconds: Long = System.currentTimeMillis() / 1000L,
) {
    // Recomputed only when the link or connect availability changes, so the expiry
    // window is anchored to when the link first arrived rather than drifting with
    // each recomposition.
    val decision = remember(link, connectAvailable) {
        // Only the first nowEpochSeconds seen for this link and availability is used, so a later
        // value passed with the same keys is ignored until one of them changes.
        PairingDeepLink.decide(link, connectAvailable, nowEpochSeconds)
    }

    // Only a Ready decision offers a pair button; a Rejected one shows its reason and can only be
    // dismissed.
    when (decision) {
        is PairingDeepLink.Decision.Ready -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(stringResource(R.string.deeplink_dialog_title)) },
            text = {
                Text(
                    stringResource(
                        R.string.deeplink_dialog_message,
                        decision.desktopName,
                        decision.primaryEndpoint,
                    ),
                )
            },
            confirmButton = {
                TextButton(onClick = onConfirm) { Text(stringResource(R.string.deeplink_dialog_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.deeplink_dialog_cancel)) }
            },
        )
        is PairingDeepLink.Decision.Rejected -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(stringResource(R.string.deeplink_dialog_title)) },
            text = { Text(stringResource(decision.reason.rejectionMessage())) },
            confirmButton = {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.deeplink_dialog_cancel)) }
            },
        )
    }
}

/**
 * Maps every rejection [PairingDeepLink.Reason] to exactly one message; the
 * exhaustive `when` makes a new reason without a message a compile error.
 */
@StringRes
private fun PairingDeepLink.Reason.rejectionMessage(): Int = when (this) {
    PairingDeepLink.Reason.CONNECT_UNAVAILABLE -> R.string.deeplink_error_connect_unavailable
    PairingDeepLink.Reason.EXPIRED -> R.string.deeplink_error_expired
    PairingDeepLink.Reason.UNSUPPORTED_VERSION -> R.string.deeplink_error_version
    PairingDeepLink.Reason.INVALID -> R.string.deeplink_error_invalid
}

/**
 * Hands [pending]'s confirmed link to [onConfirmed] and then immediately calls
 * [onHandled], so the holder can release its own state.
 *
 * Runs as a [LaunchedEffect] keyed on the confirmed link itself (a [String],
 * compared structurally), so the effect runs only when that key appears or
 * genuinely changes, not on every recomposition.
 */
@Composable
fun PairingLinkConfirmedEffect(
    pending: PendingPairingLink.Pending,
    onConfirmed: (String) -> Unit,
    onHandled: () -> Unit,
) {
    // Any state other than Confirmed gives null, so the effect below does nothing while a link
    // still awaits the user's choice.
    val confirmedLink = (pending as? PendingPairingLink.Pending.Confirmed)?.link

    // `onConfirmed`/`onHandled` are read through `rememberUpdatedState` rather
    // than used directly, so an identity-unstable lambda from the caller (a new
    // instance every recomposition is common) can't re-run this effect without
    // the confirmed link itself changing.
    val currentOnConfirmed by rememberUpdatedState(onConfirmed)
    val currentOnHandled by rememberUpdatedState(onHandled)
    // A null key still launches the effect, which then does nothing; a new confirmed link cancels
    // and replaces it.
    LaunchedEffect(confirmedLink) {
        if (confirmedLink != null) {
            // The link is passed on before the holder is told to release it, so it is handed over
            // before pending state is cleared.
            currentOnConfirmed(confirmedLink)
            // Runs once per confirmed link, right after the hand-off in the same coroutine.
            currentOnHandled()
        }
    }
}
