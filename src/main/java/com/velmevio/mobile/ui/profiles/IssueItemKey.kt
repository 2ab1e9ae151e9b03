package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.profiles.ProfileIssue

/**
 * One rule, or the profile itself, can carry the same code more than once (one issue per media
 * kind, for example), so the list index keeps the key unique.
 */
internal fun issueItemKey(index: Int, issue: ProfileIssue): String =
    "${issue.code}/${issue.ruleId}/$index"
