/*
 * Pairs one item's name and ItemState with an optional reason text.
 */
package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.organize.ItemState

data class ExecutionRow(
    val name: String,
    val state: ItemState,
    val reason: UiText?,
)
