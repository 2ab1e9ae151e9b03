package com.velmevio.mobile.data.media

/** Abstração mínima de linha para mapear sem depender de `android.database.Cursor`. */
interface MediaRow {
    /**
     * Null means no value, and the mapper then defaults or rejects the row.
     */
    fun long_(column: MediaColumn): Long?

    fun int_(column: MediaColumn): Int?

    fun string(column: MediaColumn): String?
}
