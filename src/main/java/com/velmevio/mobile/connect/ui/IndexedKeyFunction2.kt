package com.velmevio.mobile.connect.ui

/**
 * Maps an index to its item's key; the index must be within items.
 */
private class IndexedKeyFunction2(
    @JvmField private val key: Function1<Any?, Any>,
    @JvmField private val items: List<Any?>,
) : Function1<Int, Any> {

  override fun invoke(index: Int): Any = key.invoke(items[index])
}
