package com.velmevio.mobile.ui.organize

import androidx.annotation.StringRes

/** Visual style of an operation result: tone, icon and title. */
data class OperationStyle(
    val tone: ResultTone,
    val icon: ResultIcon,
    @StringRes val titleRes: Int,
)
