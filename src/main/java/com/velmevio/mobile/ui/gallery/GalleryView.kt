package com.velmevio.mobile.ui.gallery

import com.velmevio.mobile.domain.media.MediaItem

/**
 * 可见视图：当前可见项、候选 / 已读 / 隐藏选中计数与选中字节数。
 */
data class GalleryView(
    val visible: List<MediaItem>,
    val candidateCount: Int,
    val readCount: Int,
    val hiddenSelectedCount: Int,
    val selectedBytes: Long,
)
