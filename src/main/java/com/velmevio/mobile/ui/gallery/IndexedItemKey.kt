/*
 * Turns a per-item key function into a per-index one over a fixed items list.
 */
package com.velmevio.mobile.ui.gallery

public class IndexedItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    public override operator fun invoke(index: Int): Any {
        // An index outside items makes List.get throw instead of producing a key.
        return key(items.get(index))
    }
}
