/*
 * Records which volume and media kind ran into which AccessIssueReason.
 */
package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.MediaKind

data class AccessIssue(
    val volume: String,
    val kind: MediaKind,
    val reason: AccessIssueReason,
)
