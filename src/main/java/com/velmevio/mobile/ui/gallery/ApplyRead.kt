package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.OrientationSource

/** Aplica uma leitura sem sobrescrever uma correção manual. */
internal suspend fun GalleryViewModel.applyRead(read: OrientationRead) {
    // Missing or non-manual entries are replaced; a manual correction is never overwritten.
    if (resolved[read.ref]?.source != OrientationSource.MANUAL) {
        resolved[read.ref] = read.stored
    }
    onReadApplied()
}
