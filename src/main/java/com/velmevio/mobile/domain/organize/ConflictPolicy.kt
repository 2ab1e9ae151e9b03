package com.velmevio.mobile.domain.organize

/**
 * How to handle a planned move that would collide with an existing file name in the destination:
 * - [RENAME] — keep both by moving the file under a different name.
 * - [SKIP] — do not move the conflicting item.
 */
enum class ConflictPolicy {
    /**
     * Neither policy overwrites the existing file; both leave it in place.
     */
    RENAME,
    SKIP,
}
