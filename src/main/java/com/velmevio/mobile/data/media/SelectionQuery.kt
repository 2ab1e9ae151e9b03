package com.velmevio.mobile.data.media

/**
 * A WHERE clause with its ordered positional arguments.
 */
class SelectionQuery(val selection: String, val args: Array<String>)
