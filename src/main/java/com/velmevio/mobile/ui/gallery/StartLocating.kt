package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaLocationSource
import com.velmevio.mobile.domain.media.MediaRef

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/** Alimenta o mapa de localizações com o que a origem resolve para os itens sem localização. */
suspend fun GalleryViewModel.startLocating(
    source: MediaLocationSource,
    missing: List<MediaItem>,
    priority: List<MediaRef>,
) {
    // Suspends until the source's flow ends; cancelling the caller stops locating.
    source.resolveMissing(missing, priority)
        .onEach { (ref, location) ->
            resolvedLocations[ref] = location
            // Notifies after every location, so the view updates as each one arrives.
            onReadApplied()
        }
        .collect()
}
