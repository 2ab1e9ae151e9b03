package com.velmevio.mobile.ui.organize

/** State of the new-folder dialog. Closed with an empty name by default. */
data class NewFolderInput(
    val open: Boolean = false,
    val name: String = "",
)
