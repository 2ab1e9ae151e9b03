/*
 * Maps a list index to that profile row's content type.
 */
package com.velmevio.mobile.ui.profiles

internal class ItemContentTypeLookup(
    private val contentType: (ProfileRow) -> Any?,
    private val items: List<ProfileRow>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int) = contentType(items[i])
}
