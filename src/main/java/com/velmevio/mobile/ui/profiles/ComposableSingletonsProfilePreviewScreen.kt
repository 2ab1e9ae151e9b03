/*
 * Holds fixed composable blocks for the profile preview screen: button labels for going back to
 * the list, retrying a read and cancelling, plus lazy-list items for section titles, an
 * empty-groups message and a muted fixed line. Each block is a private property built once with
 * the object, and its getter returns that same instance on every call. The RowScope blocks fit
 * button content slots, and the LazyItemScope blocks fit lazy list item slots.
 */
package com.velmevio.mobile.ui.profiles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velmevio.mobile.R

/** ProfilePreviewScreen 共用的可組合 Lambda（按鈕文字與列表項目）。 */
object ComposableSingletonsProfilePreviewScreen {
    /**
     * This and the next two properties all render the back-to-list string, but they are distinct
     * lambda instances with identical output.
     */
    private val lambda75250937: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.profile_run_back_list))
    }

    fun getLambda75250937(): @Composable (RowScope.() -> Unit) = lambda75250937

    private val lambda1785901784: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.profile_run_back_list))
    }

    fun getLambda1785901784(): @Composable (RowScope.() -> Unit) = lambda1785901784

    private val lambdaMinus1635399910: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.profile_run_back_list))
    }

    fun getLambdaMinus1635399910(): @Composable (RowScope.() -> Unit) = lambdaMinus1635399910

    /**
     * The two retry properties are likewise separate instances showing the same text.
     */
    private val lambdaMinus2107756330: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.profile_run_retry_read))
    }

    fun getLambdaMinus2107756330(): @Composable (RowScope.() -> Unit) = lambdaMinus2107756330

    private val lambdaMinus413524179: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.profile_run_retry_read))
    }

    fun getLambdaMinus413524179(): @Composable (RowScope.() -> Unit) = lambdaMinus413524179

    private val lambda1306369578: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.profile_run_cancel))
    }

    fun getLambda1306369578(): @Composable (RowScope.() -> Unit) = lambda1306369578

    /**
     * SectionTitle receives the resource id itself, not resolved text.
     */
    private val lambda1736681381: @Composable (LazyItemScope.() -> Unit) = {
        SectionTitle(R.string.profile_run_groups_title)
    }

    fun getLambda1736681381(): @Composable (LazyItemScope.() -> Unit) = lambda1736681381

    /**
     * Uses the default Text style, unlike the fixed-text item further down.
     */
    private val lambda1296889801: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            stringResource(R.string.profile_run_groups_empty),
        )
    }

    fun getLambda1296889801(): @Composable (LazyItemScope.() -> Unit) = lambda1296889801

    private val lambda513029955: @Composable (LazyItemScope.() -> Unit) = {
        SectionTitle(R.string.profile_run_warnings_title)
    }

    fun getLambda513029955(): @Composable (LazyItemScope.() -> Unit) = lambda513029955

    /**
     * Theme bodyMedium typography and onSurfaceVariant colour set this line apart from the
     * default-styled Text items.
     */
    private val lambda1982489255: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            stringResource(R.string.profile_run_fixed_text),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    fun getLambda1982489255(): @Composable (LazyItemScope.() -> Unit) = lambda1982489255
}
