package com.velmevio.mobile.data.media

/**
 * Result of enumerating a media folder tree. [value] is whatever was readable — possibly empty.
 * [inaccessible] lists the branches that could not be accessed.
 */
data class Listing<T>(
    val value: T,
    val inaccessible: List<AccessIssue>,
)
