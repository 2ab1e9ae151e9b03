package com.velmevio.mobile.ui.organize

/**
 * Which glyph the result screen shows for an outcome.
 *
 * Kept semantic so the ViewModel stays free of Android types: the ViewModel names the *meaning*
 * and the screen draws the glyph.
 */
enum class ResultIcon { CHECK, WARNING, ERROR, CANCEL, LOCK, PENDING, SKIP, MOVE }
