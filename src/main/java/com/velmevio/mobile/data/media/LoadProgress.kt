package com.velmevio.mobile.data.media

/** Progress for one batch of a staged orientation load. */
data class LoadProgress(
    val done: Int,
    val total: Int,
    val failed: Int = 0,
)
