/*
 * Looks up a broken profile's content type by list index, applying the given function;
 * out-of-range indexes throw.
 */
package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.profiles.BrokenProfile

internal class BrokenContentTypeLookup(
    private val contentType: (BrokenProfile) -> Any?,
    private val items: List<BrokenProfile>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int) = contentType(items[i])
}
