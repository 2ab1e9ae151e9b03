/*
 * Shared Compose helpers for the organize screens: turning UiText values into display strings,
 * showing a selection summary with error-coloured problem counts, and keeping the screen awake
 * while a composable is on screen.
 */
package com.velmevio.mobile.ui.organize

import android.view.WindowManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.velmevio.mobile.R
import com.velmevio.mobile.ui.common.findActivity

// Resolves a UiText to a string; nested UiText format arguments are resolved first.
@Composable
internal fun text(text: UiText): String = when (text) {
    is UiText.Raw -> text.value
    is UiText.Res -> {
        // Arguments that are themselves UiText go back through text(), so a Res argument is
        // formatted before the outer resource; any other argument is passed through unchanged.
        val arguments = text.args.map { if (it is UiText) text(it) else it }
        // With no arguments, the plain overload is used, so the resource is not run through
        // formatting.
        if (arguments.isEmpty()) stringResource(text.id) else stringResource(text.id, *arguments.toTypedArray())
    }
}

@Composable
@JvmName("textOf")
internal fun UiText.text(): String = text(this)

@Composable
internal fun SelectionNotice(selected: Int, missing: Int, unreadable: Int) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(stringResource(R.string.organize_selection_count, selected), style = MaterialTheme.typography.titleMedium)
        // The missing and unreadable lines show only for counts above zero; for example, selected
        // 5, missing 0, unreadable 2 gives the count line plus the unreadable line.
        if (missing > 0) Text(stringResource(R.string.organize_selection_missing, missing), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
        if (unreadable > 0) Text(stringResource(R.string.organize_selection_unreadable, unreadable), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
    }
}

@Composable
internal fun KeepScreenOn() {
    val activity = LocalContext.current.findActivity()
    // Keyed on the activity, the flag is added on entering composition and cleared on dispose or
    // when the activity changes; a null activity does nothing.
    DisposableEffect(activity) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose { activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }
}

/**
 * The pieces' lambdas are already the compiler's composable lambdas: wrapped again by the runtime's
 * composableLambdaInstance, any shape but () -> Unit fails its arity check, so they are kept as they are.
 */
@Suppress("UNUSED_PARAMETER")
internal fun composableLambdaInstance(key: Int, tracked: Boolean, block: Any): ComposableLambda = block as ComposableLambda

/** A piece in the shape its property declares; an `as` cast would check one arity, and it has them all. */
@Suppress("UNCHECKED_CAST")
internal fun <T> ComposableLambda.shaped(): T = this as T
