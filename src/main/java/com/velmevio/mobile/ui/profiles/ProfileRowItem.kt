package com.velmevio.mobile.ui.profiles

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Shows the profile at the given index with its actions bound to the view model and callbacks.
internal class ProfileRowItem(
    private val items: List<ProfileRow>,
    private val viewModel: ProfilesViewModel,
    private val onRun: (profileId: String) -> Unit,
    private val onEdit: (profileId: String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items. Each callback below captures this row's id, so every
        // action targets the row shown.
        val row = items[index]
        // Toggle, duplicate and delete go to the view model; run and edit go to the caller.
        ProfileCard(
            row = row,
            onToggle = { enabled -> viewModel.setEnabled(row.id, enabled) },
            onRun = { onRun(row.id) },
            onEdit = { onEdit(row.id) },
            onDuplicate = { viewModel.duplicate(row.id) },
            onDelete = { viewModel.requestDelete(row.id) },
        )
    }
}
