package com.velmevio.mobile.ui.organize

/**
 * Key provider for the lazy list: maps an index to [key] of the item at that index in [items].
 */
internal class ItemKeyAt<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * The index must lie within items or List.get throws; keys are non-null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
