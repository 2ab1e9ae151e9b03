package com.velmevio.mobile.ui.organize

/** Opens the given history entry by its id. */
internal class OpenEntryAction(
    private val onOpen: (String) -> Unit,
    private val entry: HistoryEntry,
) : () -> Unit {
    /**
     * Sends the id of the entry captured at construction.
     */
    override fun invoke() = onOpen(entry.id)
}
