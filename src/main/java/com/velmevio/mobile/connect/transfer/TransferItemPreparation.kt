/*
 * Pairs a media item with its file id, SHA-256 hex digest and sourceGenerationModified value.
 */
package com.velmevio.mobile.connect.transfer

import com.velmevio.mobile.domain.media.MediaItem

data class TransferItemPreparation(
    val mediaItem: MediaItem,
    val fileId: String,
    val calculatedSha256Hex: String,
    val sourceGenerationModified: Long
)
