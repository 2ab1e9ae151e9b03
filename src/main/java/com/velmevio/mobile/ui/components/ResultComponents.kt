/*
 * Maps result tones and icon kinds to theme colors and Material icons, then builds two small
 * Compose pieces from them. ToneBadge fills a circle with the tone's container color and centers
 * the icon, tinted with the tone's foreground color. CountCard puts a 32 dp badge beside a number,
 * with a label and an optional note below it. The color lookups read the theme, so they must run
 * during composition, while vector() can be called anywhere.
 */
package com.velmevio.mobile.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.velmevio.mobile.ui.organize.ResultIcon
import com.velmevio.mobile.ui.organize.ResultTone
import com.velmevio.mobile.ui.theme.AppTheme

/** Color for a result tone, read from the theme — never a hardcoded color. */
@Composable
fun ResultTone.color(): Color = when (this) {
    ResultTone.SUCCESS -> AppTheme.status.success
    ResultTone.WARNING -> AppTheme.status.warning
    ResultTone.ERROR -> MaterialTheme.colorScheme.error
    ResultTone.NEUTRAL -> MaterialTheme.colorScheme.onSurfaceVariant
    ResultTone.PRIMARY -> MaterialTheme.colorScheme.primary
}

/**
 * Background partner of color(). ToneBadge fills its circle with this and tints the glyph with
 * color(), so each tone's pair should stay readable together. Because this when is used as a
 * value, a new tone needs a branch here as well as in color().
 */
@Composable
fun ResultTone.containerColor(): Color = when (this) {
    ResultTone.SUCCESS -> AppTheme.status.successContainer
    ResultTone.WARNING -> AppTheme.status.warningContainer
    ResultTone.ERROR -> MaterialTheme.colorScheme.errorContainer
    ResultTone.NEUTRAL -> MaterialTheme.colorScheme.surfaceContainerHighest
    ResultTone.PRIMARY -> MaterialTheme.colorScheme.primaryContainer
}

/**
 * Not composable, since the icon choice doesn't depend on the theme. MOVE uses the auto-mirrored
 * arrow, which flips in right-to-left layouts.
 */
fun ResultIcon.vector(): ImageVector = when (this) {
    ResultIcon.CHECK -> Icons.Filled.CheckCircle
    ResultIcon.WARNING -> Icons.Filled.Warning
    ResultIcon.ERROR -> Icons.Filled.Error
    ResultIcon.CANCEL -> Icons.Filled.Cancel
    ResultIcon.LOCK -> Icons.Filled.Lock
    ResultIcon.PENDING -> Icons.Filled.HourglassEmpty
    ResultIcon.SKIP -> Icons.Filled.SkipNext
    ResultIcon.MOVE -> Icons.AutoMirrored.Filled.ArrowForward
}

/** Filled status badge: tone-tinted circle with a contrasting glyph. */
@Composable
fun ToneBadge(
    tone: ResultTone,
    icon: ResultIcon,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
    contentDescription: String? = null,
) {
    // The caller's modifier comes first and the fixed size after it, so the badge keeps its square
    // size.
    Surface(
        modifier = modifier.size(size),
        shape = CircleShape,
        color = tone.containerColor(),
    ) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
            // The glyph is 55% of the badge, so the default 44 dp gives about 24.2 dp and
            // CountCard's 32 dp gives 17.6 dp.
            Icon(
                imageVector = icon.vector(),
                contentDescription = contentDescription,
                modifier = Modifier.size(size * 0.55f),
                tint = tone.color(),
            )
        }
    }
}

/** A compact count tile: big number, label, tone icon and an optional note. */
@Composable
fun CountCard(
    value: Int,
    label: String,
    tone: ResultTone,
    icon: ResultIcon,
    modifier: Modifier = Modifier,
    note: String? = null,
) {
    // Merging descendants makes accessibility services read the number, label and note as one
    // item. The badge adds nothing to that, because it has no content description here.
    Surface(
        modifier = modifier.semantics(mergeDescendants = true) {},
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ToneBadge(tone = tone, icon = icon, size = 32.dp)
                // The count takes the tone's foreground color, which matches the badge glyph
                // beside it.
                Text(
                    formatCount(value),
                    style = MaterialTheme.typography.headlineSmall,
                    color = tone.color(),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            Text(label, style = MaterialTheme.typography.titleSmall)
            // Only a null note is skipped. An empty string still adds a Text and one more 6 dp
            // gap.
            if (note != null) {
                Text(
                    note,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
