/*
 * Adds one text item per profile issue, keyed by issueItemKey with the list index so repeated
 * codes stay distinct. An ERROR issue takes the theme's error color, and every other severity
 * takes onSurfaceVariant.
 */
package com.velmevio.mobile.ui.profiles

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

import com.velmevio.mobile.domain.profiles.IssueSeverity
import com.velmevio.mobile.domain.profiles.ProfileIssue
import com.velmevio.mobile.ui.organize.text

/** Errors are shown in the error color, everything else in the muted surface color. */
internal fun LazyListScope.IssueItemContent(
    issues: List<ProfileIssue>,
) = itemsIndexed(
    issues,
    key = { index, issue -> issueItemKey(index, issue) },
) { _, issue ->
    val color =
        if (issue.severity == IssueSeverity.ERROR) MaterialTheme.colorScheme.error
        else MaterialTheme.colorScheme.onSurfaceVariant
    Text(profileIssueText(issue).text(), color = color)
}
