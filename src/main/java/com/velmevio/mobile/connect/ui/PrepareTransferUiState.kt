/*
 * Immutable snapshot of the transfer preparation screen: the target desktop, the file count and
 * byte total, the import profiles and the chosen one, plus loading, error and started flags.
 */
package com.velmevio.mobile.connect.ui

import com.velmevio.mobile.connect.domain.models.PairedDesktop
import com.velmevio.mobile.connect.network.dtos.ProfileSummaryDto

data class PrepareTransferUiState(
    val desktop: PairedDesktop? = null,
    val totalFiles: Int = 0,
    val totalBytes: Long = 0L,
    val profiles: List<ProfileSummaryDto> = emptyList(),
    val selectedProfileId: String? = null,
    val isLoadingProfiles: Boolean = false,
    val errorMessage: String? = null,
    val isTransferStarted: Boolean = false
)
