package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.PlanIssueKind

/**
 * One entry in the preview's master list.
 *
 * [included] is the outcome the plan decided for the row; [issue] is null for a
 * resolved entry. [renamed] is true when an included, issue-free row has a
 * [targetName] that differs from the item's display name.
 */
data class PreviewRow(
    val item: MediaItem,
    val included: Boolean,
    val targetName: String?,
    val issue: PlanIssueKind?,
) {
    /**
     * The row's identity is its item's ref.
     */
    val ref get() = item.ref
    /**
     * For example, "clip.mp4" planned as "clip (1).mp4" on an included row with no issue gives
     * true. A null targetName, an issue, or an excluded row gives false.
     */
    val renamed get() = included && issue == null && targetName != null && targetName != item.displayName
}
