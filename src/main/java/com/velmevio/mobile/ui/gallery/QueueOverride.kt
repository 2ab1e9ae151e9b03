package com.velmevio.mobile.ui.gallery

import kotlinx.coroutines.Job

/** Enfileira uma sobreposição: espera a anterior terminar, executa o bloco. */
suspend fun GalleryViewModel.queueOverride(previous: Job?, block: suspend () -> Unit): Unit {
    // join returns even if previous failed or was cancelled, so block still runs.
    previous?.join()
    block()
}
