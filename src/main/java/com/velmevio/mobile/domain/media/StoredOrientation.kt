package com.velmevio.mobile.domain.media

/** O que o cache guarda. `source` indica se foi lida ou manual. */
data class StoredOrientation(
    val orientation: Orientation,
    val source: OrientationSource,
)
