package com.velmevio.mobile.domain.organize

/** Result of an authorization request. */
enum class AuthorizationResult {
    /**
     * Only GRANTED means the request succeeded; the others are distinct non-success outcomes.
     */
    GRANTED,
    DENIED,
    CANCELLED,
    FAILED,
}
