/*
 * Enumerates two kinds of conflict: an invalid destination, or a name conflict.
 */
package com.velmevio.mobile.domain.profiles

enum class ConflictKind {
    INVALID_DESTINATION,
    NAME_CONFLICT,
}
