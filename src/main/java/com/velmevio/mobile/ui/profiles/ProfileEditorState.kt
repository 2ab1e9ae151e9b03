package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.media.MediaFolder
import com.velmevio.mobile.domain.profiles.IssueSeverity
import com.velmevio.mobile.domain.profiles.Profile
import com.velmevio.mobile.domain.profiles.ProfileIssue
import com.velmevio.mobile.domain.profiles.ProfileIssueCode
import com.velmevio.mobile.ui.organize.DestinationCheck
import com.velmevio.mobile.ui.organize.UiText

/**
 * A profile's editing state: the saved version and the draft that is being edited.
 *
 * [saveBlocked] forbids committing a draft that did not load or that produces errors.
 */
data class ProfileEditorState(
    val phase: EditorPhase = EditorPhase.LOADING,
    val unreadableReason: UiText? = null,

    /** What is being edited. Null until the load goes through. */
    val draft: Profile? = null,
    val savedSnapshot: Profile? = null,

    val folders: List<MediaFolder> = emptyList(),
    val issues: List<ProfileIssue> = emptyList(),

    // The default destination, as text and already checked.
    val defaultText: String = "",
    val defaultCheck: DestinationCheck = DestinationCheck.Empty,

    // The rule being edited, if any.
    val rule: RuleDraft? = null,
    val ruleCheck: DestinationCheck = DestinationCheck.Empty,
    val ruleProblems: List<UiText> = emptyList(),

    val message: UiText? = null,
    val confirmDiscard: Boolean = false,
    val saved: Boolean = false,
) {
    /** There are unsaved changes. */
    val dirty: Boolean get() = draft != savedSnapshot

    /**
     * Only ERROR issues count, so warnings and other severities never block saving.
     */
    val errorCount: Int get() = issues.count { it.severity == IssueSeverity.ERROR }

    /**
     * The profile cannot be committed: either the load did not go through, or the draft
     * produces errors, or the default destination is invalid.
     */
    val saveBlocked: Boolean
        get() = draft == null || errorCount > 0 || defaultCheck is DestinationCheck.Invalid

    /** Ids of the rules reported as unreachable. */
    val unreachableRuleIds: Set<String>
        get() = issues.filter { it.code == ProfileIssueCode.UNREACHABLE_RULE }
            .mapNotNullTo(HashSet()) { it.ruleId }

    /**
     * Returns every issue carrying this id, in their original order. Issues with no rule id never
     * match a non-null id, so profile-wide issues are left out.
     */
    fun issuesOfRule(ruleId: String): List<ProfileIssue> =
        issues.filter { it.ruleId == ruleId }
}
