/*
 * Turns organize results, operation states, conflict policies and media kinds into UiText for the
 * screen. Every mapping is a when with no else branch, so adding an enum constant or a new
 * ItemReason subtype stops the build until it gets a string here. The *Res functions return bare
 * string resource ids, and the *Text functions wrap those ids in UiText.Res. reasonText picks the
 * mapping from the runtime type of the reason.
 */
package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.FailureReason
import com.velmevio.mobile.domain.organize.ItemReason
import com.velmevio.mobile.domain.organize.MoveFailure
import com.velmevio.mobile.domain.organize.Observation
import com.velmevio.mobile.domain.organize.OperationStatus
import com.velmevio.mobile.domain.organize.PlanIssue
import com.velmevio.mobile.domain.organize.PlanIssueKind

/** One readable line for why an item was not moved. */
fun reasonText(reason: ItemReason?): UiText? = when (reason) {
    // A null reason gives null, not an empty text. An Observation's message is shown raw. Every
    // other branch resolves through a string resource.
    null -> null
    is PlanIssue -> issueText(reason.kind)
    is MoveFailure -> failureText(reason.reason)
    is Observation -> UiText.Raw(reason.message)
}

/** Why the preview set an item aside before anything was attempted. */
fun issueText(kind: PlanIssueKind): UiText.Res = UiText.Res(issueRes(kind))

/** String resource for a plan issue. */
fun issueRes(kind: PlanIssueKind): Int = when (kind) {
    // Each PlanIssueKind gets its own string. A new kind must be added here, because the when has
    // no fallback.
    PlanIssueKind.VOLUME_UNSUPPORTED -> R.string.organize_issue_volume_unsupported
    PlanIssueKind.DESTINATION_NOT_ALLOWED -> R.string.organize_issue_destination_not_allowed
    PlanIssueKind.SAME_AS_TARGET -> R.string.organize_issue_same_as_target
    PlanIssueKind.NAME_CONFLICT_SKIPPED -> R.string.organize_issue_name_conflict_skipped
    PlanIssueKind.SOURCE_MISSING -> R.string.organize_issue_source_missing
    PlanIssueKind.SOURCE_CHANGED -> R.string.organize_issue_source_changed
    PlanIssueKind.SOURCE_UNVERIFIABLE -> R.string.organize_issue_source_unverifiable
    PlanIssueKind.TARGET_NAME_TAKEN -> R.string.organize_issue_target_name_taken
    PlanIssueKind.TARGET_UNVERIFIABLE -> R.string.organize_issue_target_unverifiable
    PlanIssueKind.NOT_CONFIRMED -> R.string.organize_issue_not_confirmed
    PlanIssueKind.AUTHORIZATION_DENIED -> R.string.organize_issue_authorization_denied
    PlanIssueKind.AUTHORIZATION_CANCELLED -> R.string.organize_issue_authorization_cancelled
    PlanIssueKind.OPERATION_CANCELLED -> R.string.organize_issue_operation_cancelled
    PlanIssueKind.BATCH_INTERRUPTED -> R.string.organize_issue_batch_interrupted
}

/** Why a single move did not happen. */
fun failureText(reason: FailureReason): UiText.Res = UiText.Res(failureRes(reason))

/** String resource for a move failure. */
fun failureRes(reason: FailureReason): Int = when (reason) {
    // This SOURCE_MISSING belongs to FailureReason, not PlanIssueKind. A missing source found by
    // the preview therefore reads from organize_issue_source_missing, while one found during the
    // move reads from organize_failure_source_missing.
    FailureReason.SOURCE_MISSING -> R.string.organize_failure_source_missing
    FailureReason.TARGET_UNAVAILABLE -> R.string.organize_failure_target_unavailable
    FailureReason.TARGET_EXISTS -> R.string.organize_failure_target_exists
    FailureReason.PERMISSION_LOST -> R.string.organize_failure_permission_lost
    FailureReason.NOT_VERIFIED -> R.string.organize_failure_not_verified
    FailureReason.REJECTED -> R.string.organize_failure_rejected
    FailureReason.AUTHORIZATION_FAILED -> R.string.organize_failure_authorization_failed
    FailureReason.INTERRUPTED -> R.string.organize_failure_interrupted
    FailureReason.UNEXPECTED -> R.string.organize_failure_unexpected
}

/**
 * Unlike reasonText, this never returns null. Each status, including IN_PROGRESS, has a fixed
 * string.
 */
fun operationStatusText(status: OperationStatus): UiText.Res = UiText.Res(
    when (status) {
        OperationStatus.IN_PROGRESS -> R.string.organize_status_in_progress
        OperationStatus.COMPLETED -> R.string.organize_status_completed
        OperationStatus.PARTIALLY_COMPLETED -> R.string.organize_status_partial
        OperationStatus.NOTHING_COMPLETED -> R.string.organize_status_nothing
        OperationStatus.NEEDS_VERIFICATION -> R.string.organize_status_needs_verification
    },
)

/**
 * The when has only the RENAME and SKIP branches. A third policy would need a string here before
 * the code compiles.
 */
fun policyText(policy: ConflictPolicy): UiText.Res = UiText.Res(
    when (policy) {
        ConflictPolicy.RENAME -> R.string.organize_policy_rename
        ConflictPolicy.SKIP -> R.string.organize_policy_skip
    },
)

/**
 * Gives the plural noun for a media kind. For example, VIDEO resolves to organize_kind_videos.
 */
fun kindPluralText(kind: MediaKind): UiText.Res = UiText.Res(
    when (kind) {
        MediaKind.IMAGE -> R.string.organize_kind_photos
        MediaKind.VIDEO -> R.string.organize_kind_videos
    },
)
