package com.velmevio.mobile.data.location

/** The version of the stored media-location encoding. */
const val MEDIA_LOCATION_VERSION = 1
