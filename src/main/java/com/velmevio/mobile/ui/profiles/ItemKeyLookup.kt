package com.velmevio.mobile.ui.profiles

// Turns a per-item key function into a lookup by list index.
internal class ItemKeyLookup(
    private val key: (ProfileRow) -> Any?,
    private val items: List<ProfileRow>,
) : Function1<Int, Any?> {
    /**
     * The index must be within items, or items[i] throws IndexOutOfBoundsException.
     */
    override fun invoke(i: Int) = key(items[i])
}
