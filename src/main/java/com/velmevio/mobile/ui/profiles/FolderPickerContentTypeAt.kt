/*
 * Turns a per-item content-type function into an index-based lookup by applying it to
 * items[index].
 */
package com.velmevio.mobile.ui.profiles

private class FolderPickerContentTypeAt(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
