package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.OperationPlan

/**
 * A confirmed plan together with the items the user left checked.
 */
data class CommittedPlan(
    val plan: OperationPlan,
    val confirmed: Set<MediaRef>,
)
