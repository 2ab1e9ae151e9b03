/*
 * Adds one full-width card per profile source, keyed by sourceItemKey, and SourceCardBody draws
 * the card's contents.
 */
package com.velmevio.mobile.ui.profiles

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.ui.Modifier

import com.velmevio.mobile.domain.profiles.ProfileSource

internal fun LazyListScope.SourceItemContent(
    sources: List<ProfileSource>,
    viewModel: ProfileEditorViewModel,
) = items(sources, key = { source -> sourceItemKey(source) }) { source ->
    Card(modifier = Modifier.fillMaxWidth()) {
        // The body gets both the source and the view model, and this function only supplies the
        // card frame around it.
        SourceCardBody(source = source, viewModel = viewModel)
    }
}
