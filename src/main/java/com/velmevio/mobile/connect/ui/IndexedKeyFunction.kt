/*
 * Maps a list index to a key by applying the per-item key function.
 */
package com.velmevio.mobile.connect.ui

internal class IndexedKeyFunction(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {

  override fun invoke(index: Int): Any = key.invoke(items[index])
}
