package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.profiles.IssueSeverity
import com.velmevio.mobile.domain.profiles.ProfileIssue
import com.velmevio.mobile.ui.organize.UiText

/** Строка списка экрана профилей: имя, число источников и правил, список проблем
 * и сводка error/warning по ним. */
data class ProfileRow(
    val id: String,
    val name: String,
    val description: String?,
    val enabled: Boolean,
    val sourceCount: Int,
    val ruleCount: Int,
    val issues: List<ProfileIssue>,
    /** Причина, по которой run этого профиля недоступен, или null. */
    val runBlocked: UiText.Res?,
) {
    /**
     * Recounted from issues on every access. An issue whose severity is neither ERROR nor WARNING
     * counts in neither total.
     */
    val errorCount: Int get() = issues.count { it.severity == IssueSeverity.ERROR }
    val warningCount: Int get() = issues.count { it.severity == IssueSeverity.WARNING }
}
