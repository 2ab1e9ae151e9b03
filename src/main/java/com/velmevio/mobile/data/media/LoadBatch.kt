package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef

/**
 * What one [OrientationLoader.loadBatches] batch produced. [saved] are the items read in that batch
 * together with their readings. [failed] are the refs that could not be read.
 */
data class LoadBatch(
    val progress: LoadProgress,
    val saved: List<Pair<MediaItem, OrientationReading>>,
    val failed: List<MediaRef> = emptyList(),
)
