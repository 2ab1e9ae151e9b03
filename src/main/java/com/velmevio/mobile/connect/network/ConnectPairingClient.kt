package com.velmevio.mobile.connect.network

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.job
import okhttp3.Call
import okhttp3.Response

/**
 * Coroutine-cancellation adapter for OkHttp [Call.execute]: cancelling the
 * enclosing coroutine's job cancels the call, which interrupts the blocked
 * [execute] with an IOException.
 */
internal suspend fun Call.executeWithCancellation(): Response {
    // Only cancellation cancels the call. Normal completion or failure of the job leaves it
    // running.
    val handle = coroutineContext.job.invokeOnCompletion { e ->
        if (e is CancellationException) {
            cancel()
        }
    }
    try {
        return execute()
    } finally {
        // Dispose so a later cancellation cannot cancel a call whose response is already returned.
        handle.dispose()
    }
}
