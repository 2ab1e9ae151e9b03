package com.velmevio.mobile.ui.gallery

/** Order of the Folders list: name ascending; recent, count and size descending. */
enum class FolderSort {
    NAME,
    RECENT,
    COUNT,
    SIZE,
}
