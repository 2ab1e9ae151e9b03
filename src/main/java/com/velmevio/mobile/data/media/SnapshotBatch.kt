package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef

/**
 * One query's refs of a single media kind for a single volume.
 */
data class SnapshotBatch(val volume: String, val kind: MediaKind, val refs: List<MediaRef>)
