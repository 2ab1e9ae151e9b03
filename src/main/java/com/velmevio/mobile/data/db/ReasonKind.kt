package com.velmevio.mobile.data.db

/**
 * Where an entry in a line's reason list came from:
 * - [PLAN_ISSUE] an issue found while planning;
 * - [MOVE_FAILURE] a move step that did not complete;
 * - [OBSERVATION] a recorded observation.
 */
enum class ReasonKind { PLAN_ISSUE, MOVE_FAILURE, OBSERVATION }
