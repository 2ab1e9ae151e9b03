package com.velmevio.mobile.ui.profiles

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.velmevio.mobile.domain.profiles.BrokenProfile

// Shows the broken profile at the given index; dismissing it asks the view model to delete it.
internal class BrokenProfileItem(
    private val items: List<BrokenProfile>,
    private val viewModel: ProfilesViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val profile = items[index]
        // Dismissing passes just this profile's id to the view model's delete request.
        BrokenCard(broken = profile, onDismiss = { viewModel.requestDeleteBroken(profile.id) })
    }
}
