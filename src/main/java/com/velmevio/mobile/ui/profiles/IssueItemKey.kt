package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.profiles.ProfileIssue

/**
 * Two issues collide only when code, reference kind and entity id all match.
 */
internal fun issueItemKey(issue: ProfileIssue): String =
    "${issue.code}/${issue.reference.kind}/${issue.reference.entityId}"
