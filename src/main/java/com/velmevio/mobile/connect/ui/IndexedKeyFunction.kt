package com.velmevio.mobile.connect.ui

/**
 * Maps an index to its item's key; an out-of-range index throws IndexOutOfBoundsException.
 */
private class IndexedKeyFunction(
    @JvmField private val key: Function1<Any?, Any>,
    @JvmField private val items: List<Any?>,
) : Function1<Int, Any> {

  override fun invoke(index: Int): Any = key.invoke(items[index])
}
