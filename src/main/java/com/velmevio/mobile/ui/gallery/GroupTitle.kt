package com.velmevio.mobile.ui.gallery

// A group header title: its primary text and an optional secondary label.
data class GroupTitle(
    val primary: String,
    val secondary: String?,
)
