package com.velmevio.mobile.ui.organize

import androidx.annotation.StringRes

/**
 * A piece of user-facing text, held as data, so the ViewModel does not need a `Context` to
 * produce it. [Raw] carries text that arrives already composed; [Res] carries a string resource
 * with its arguments.
 */
sealed interface UiText {
    /**
     * [args] fill the placeholders of [id]; empty by default for strings without placeholders.
     */
    data class Res(@StringRes val id: Int, val args: List<Any> = emptyList()) : UiText

    data class Raw(val value: String) : UiText
}
