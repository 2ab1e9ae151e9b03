package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.data.location.LocationDetailState
import com.velmevio.mobile.data.media.VideoTechnicalMetadata
import com.velmevio.mobile.domain.media.MediaItem

/**
 * State of the details page: the given [item] and a freshly read version of it.
 */
data class MediaDetailsUiState(
    val item: MediaItem,
    val freshItem: MediaItem? = null,
    val isFreshLoading: Boolean = true,
    /** Whether the file was reported as not found. */
    val fileNotFound: Boolean = false,
    /** The path shown for the item. */
    val displayPath: String = "",
    /** Technical metadata read from the video file, if any. */
    val videoMetadata: VideoTechnicalMetadata? = null,
    val locationState: LocationDetailState = LocationDetailState.Loading,
    /** Whether the raw coordinates are shown. */
    val showCoordinates: Boolean = false,
)
