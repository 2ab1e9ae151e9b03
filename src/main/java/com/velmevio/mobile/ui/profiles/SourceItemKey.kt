/*
 * Turns a source's id into the string used as its lazy-list key.
 */
package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.profiles.ProfileSource

internal fun sourceItemKey(source: ProfileSource): String =
    source.id.toString()
