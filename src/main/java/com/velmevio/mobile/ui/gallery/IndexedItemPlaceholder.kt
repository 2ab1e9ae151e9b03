/*
 * Per-index function that returns null after checking the index against items.
 */
package com.velmevio.mobile.ui.gallery

public class IndexedItemPlaceholder(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    public override operator fun invoke(index: Int): Any? {
        items.get(index)
        return null
    }
}
