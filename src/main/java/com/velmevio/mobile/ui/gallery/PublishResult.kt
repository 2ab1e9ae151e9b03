package com.velmevio.mobile.ui.gallery

/** Calcula o resultado de [input] a ser publicado. */
suspend fun GalleryViewModel.publishResult(input: ViewInput): ViewResult {
    // Delegates entirely to compute; any shaping of the result belongs there.
    return compute(input)
}
