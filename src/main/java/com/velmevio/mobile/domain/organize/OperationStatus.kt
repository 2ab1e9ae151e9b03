package com.velmevio.mobile.domain.organize

/** Status derivado da operação. */
enum class OperationStatus { IN_PROGRESS, COMPLETED, PARTIALLY_COMPLETED, NOTHING_COMPLETED, NEEDS_VERIFICATION }
