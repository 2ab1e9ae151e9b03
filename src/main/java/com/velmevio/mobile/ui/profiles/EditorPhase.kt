/*
 * Lists the phases an editor can be in, one loading, one ready and four failure states.
 */
package com.velmevio.mobile.ui.profiles

enum class EditorPhase { LOADING, READY, NOT_FOUND, UNSUPPORTED, UNREADABLE, FAILED }
