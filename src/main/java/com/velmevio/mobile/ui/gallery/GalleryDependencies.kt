package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.data.location.LocationConsentStore
import com.velmevio.mobile.data.location.MediaLocationDetailResolver
import com.velmevio.mobile.data.media.VideoMetadataExtractor
import com.velmevio.mobile.domain.media.MediaDeleter
import com.velmevio.mobile.domain.media.MediaLocationSource
import com.velmevio.mobile.domain.media.MediaRepository
import com.velmevio.mobile.domain.media.MediaTrasher
import com.velmevio.mobile.domain.media.OrientationStore
import com.velmevio.mobile.domain.media.TrashedMediaSource

/** Ports the Gallery route needs; the nullable ones are optional and default to absent. */
class GalleryDependencies(
    val repository: MediaRepository,
    val orientations: OrientationLoading,
    val orientationStore: OrientationStore,
    val organized: OrganizedMediaSource,
    val access: MediaAccessSource,
    val locations: MediaLocationSource? = null,
    val locationConsent: LocationConsentStore? = null,
    val trasher: MediaTrasher? = null,
    val trashedMedia: TrashedMediaSource? = null,
    val deleter: MediaDeleter? = null,
    val videoExtractor: VideoMetadataExtractor? = null,
    val locationDetailResolver: MediaLocationDetailResolver? = null,
)
