package com.velmevio.mobile.connect.network

import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.job

import okhttp3.Call
import okhttp3.Response

/**
 * Garante que uma requisição do OkHttp respeite o cancelamento da corrotina.
 *
 * A chamada `Call.executeWithCancellation()` faz com que o OkHttp cancele uma requisição HTTP
 * síncrona quando a coroutine é cancelada.
 *
 * Em suma:
 * `execute()` bloqueia uma thread e não implementa cancelamento.
 */
@OptIn(InternalCoroutinesApi::class)
internal suspend fun Call.executeWithCancellation(): Response {
    // On cancellation this calls Call.cancel(), which makes the blocked execute() fail with an
    // IOException. onCancelling makes the handler run as soon as the job is cancelled, while
    // execute() still blocks, not only once the job completes.
    val handle = coroutineContext.job.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause ->
        if (cause is CancellationException) {
            cancel()
        }
    }
    try {
        return execute()
    } finally {
        // Removes the handler once execute returns or throws.
        handle.dispose()
    }
}
