package com.velmevio.mobile.domain.media

/** Tipo de mídia. */
enum class MediaKind { IMAGE, VIDEO }
