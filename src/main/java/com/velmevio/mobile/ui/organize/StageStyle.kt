package com.velmevio.mobile.ui.organize

import androidx.annotation.StringRes

/** How one organize stage is presented on a result screen. */
data class StageStyle(
    val tone: ResultTone,
    val icon: ResultIcon,
    @StringRes val titleRes: Int,
    @StringRes val bodyRes: Int,
)
