/*
 * Holds one immutable value, with empty defaults, for a transfer session: its file rows, counts
 * per outcome, the media refs and byte total eligible for deletion, and deletion progress. The
 * nullable delete count and message use null for "no value".
 */
package com.velmevio.mobile.connect.ui

import com.velmevio.mobile.data.db.ConnectFileEntity
import com.velmevio.mobile.data.db.ConnectSessionEntity
import com.velmevio.mobile.domain.media.MediaRef

data class TransferResultsUiState(
    val session: ConnectSessionEntity? = null,
    val files: List<ConnectFileEntity> = emptyList(),
    val verifiedImportedCount: Int = 0,
    val verifiedDuplicatesCount: Int = 0,
    val failedCount: Int = 0,
    val pendingCount: Int = 0,
    val eligibleForDeletionRefs: Set<MediaRef> = emptySet(),
    val eligibleDeletionBytes: Long = 0,
    val isDeleting: Boolean = false,
    val deleteSuccessCount: Int? = null,
    val deleteErrorMessage: String? = null,
    val deletedRefs: Set<MediaRef> = emptySet()
)
