package com.velmevio.mobile.ui.gallery

/** Which folders the list keeps: all, those with photos, or those with videos. */
enum class FolderKindFilter {
    ALL,
    PHOTOS,
    VIDEOS,
}
