/*
 * Maps a list index to that broken profile's key via the given function.
 */
package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.profiles.BrokenProfile

internal class BrokenKeyLookup(
    private val key: (BrokenProfile) -> Any?,
    private val items: List<BrokenProfile>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int) = key(items[i])
}
