package com.velmevio.mobile.ui.organize

import androidx.annotation.StringRes

/**
 * How the result screen presents one outcome, without any Android type.
 */
data class ResultStyle(
    val tone: ResultTone,
    val icon: ResultIcon,
    @StringRes val titleRes: Int,
    @StringRes val messageRes: Int,
)
