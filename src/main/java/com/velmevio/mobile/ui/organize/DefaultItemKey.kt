package com.velmevio.mobile.ui.organize

/**
 * Default per-item lookup for the lazy folder list: `null` for every item.
 */
internal val DefaultItemKey: (Any?) -> Any? = { null }
