/*
 * Turns a per-item staggered-grid span function into a per-index one by first looking up the item
 * at that index in items.
 */
package com.velmevio.mobile.ui.gallery

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

public class IndexedItemSpan(
    private val span: Function1<Any?, StaggeredGridItemSpan>,
    private val items: List<Any?>,
) : Function1<Int, StaggeredGridItemSpan> {
    public override operator fun invoke(index: Int): StaggeredGridItemSpan {
        return span(items.get(index))
    }
}
