/*
 * Adapts a per-item content-type function into a lookup by index into items; an index outside the
 * list throws.
 */
package com.velmevio.mobile.ui.gallery

private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
