package com.velmevio.mobile.ui.organize

enum class NewFolderNameProblem {
    EMPTY,

    /** A forbidden character or any control character. */
    INVALID_CHARACTER,

    /** A bare `.` or `..` path segment. */
    DOT_SEGMENT,

    /** A leading or trailing dot. */
    EDGE_DOT,

    TOO_LONG,
}
