package com.velmevio.mobile.ui.organize

/**
 * Content-type provider for the lazy list (same shape as [ItemKeyAt]).
 */
internal class ItemContentTypeAt<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * The index must lie within items; a null content type passes through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
