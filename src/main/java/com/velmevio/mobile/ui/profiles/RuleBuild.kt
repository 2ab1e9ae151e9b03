package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.profiles.Rule
import com.velmevio.mobile.ui.organize.UiText

/** Outcome of building a [Rule] from the form. */
sealed interface RuleBuild {
    data class Ok(val rule: Rule) : RuleBuild

    /**
     * Holds a list so every problem can be shown at once, not just the first.
     */
    data class Invalid(val problems: List<UiText>) : RuleBuild
}
