package com.velmevio.mobile.domain.media

/**
 * Pasta com contadores e miniaturas. O [folder] identifica a pasta;
 * [imageCount]/[videoCount]/[totalBytes] resumem o conteúdo. [previews] são até [PREVIEW_LIMIT] itens
 * para o mosaico na UI.
 */
data class MediaFolder(
    val folder: FolderRef,
    val imageCount: Int,
    val videoCount: Int,
    val totalBytes: Long,
    val previews: List<MediaRef> = emptyList(),
    val latestDateMs: Long = 0L,
) {
    /**
     * Comes from the counters, not from previews, which hold at most PREVIEW_LIMIT items: 3 images
     * plus 2 videos give 5.
     */
    val itemCount: Int get() = imageCount + videoCount

    companion object {
        /** Quantos previews por pasta a UI mostra. */
        const val PREVIEW_LIMIT = 4
    }
}
