/*
 * Renders one lazy-list row per blocked file: the index picks an entry from items, and a single
 * Text shows that file's display name formatted together with the orientation-not-read reason.
 */
package com.velmevio.mobile.ui.profiles

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.profiles.BlockedItem
import com.velmevio.mobile.domain.profiles.IndeterminateCause

/** Строка заблокированного файла: имя файла + причина (ориентация не прочитана). */
internal class BlockedItemContent(
    private val items: List<BlockedItem>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val blocked = items[index]
        Text(
            text = stringResource(
                R.string.profile_run_row_name_reason,
                blocked.item.displayName,
                stringResource(indeterminateRes(IndeterminateCause.ORIENTATION_NOT_READ)),
            ),
        )
    }
}

/** Тип содержимого строк заблокированных файлов: у всех строк он один (null). */
private object BlockedItemKey : (BlockedItem) -> Any? {
    /**
     * Every item maps to null, so all these rows share one content type.
     */
    override fun invoke(item: BlockedItem): Any? = null
}
