/*
 * Maps a list index to a content type by applying the per-item function to that element.
 */
package com.velmevio.mobile.connect.ui

internal class IndexedContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
