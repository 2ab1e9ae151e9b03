/*
 * Adds one lazy-list row per conflict policy, keyed by the policy's name, so the list must not
 * repeat a policy because Compose rejects duplicate keys. Tapping the row or its radio button
 * calls the view model's setConflictPolicy with that policy.
 */
package com.velmevio.mobile.ui.profiles

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.profiles.Profile
import com.velmevio.mobile.ui.organize.policyText
import com.velmevio.mobile.ui.organize.text

/** One selectable row per [ConflictPolicy]; both the row and its radio button select the policy. */
internal fun LazyListScope.ConflictPolicyItem(
    policies: List<ConflictPolicy>,
    draft: Profile,
    viewModel: ProfileEditorViewModel,
) = items(policies, key = { policy -> policy.name }) { policy ->
    val blockClick = remember(viewModel, policy) { { viewModel.setConflictPolicy(policy) } }
    // The whole full-width row is clickable, so a tap anywhere on it selects the same policy as
    // the button does.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = blockClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Remembered per view model and policy, so the same lambda is kept across recompositions
        // until either one changes.
        val selectHandler = remember(viewModel, policy) { { viewModel.setConflictPolicy(policy) } }
        // Selection is worked out from the draft on each composition, so the mark moves only once
        // a new draft is passed in.
        RadioButton(selected = draft.conflictPolicy == policy, onClick = selectHandler)
        Text(policyText(policy).text())
    }
}
