/*
 * Holds one condition in editable form and converts it into a validated Condition, and back again.
 * toCondition reads only the value slot that matches field, so values left in the other slots are
 * ignored. Failures are returned as ModelResult.Rejected rather than thrown, so callers have to
 * check the result. from puts each value type back into its own slot, so the two directions
 * round-trip.
 */
package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.profiles.Condition
import com.velmevio.mobile.domain.profiles.ConditionField
import com.velmevio.mobile.domain.profiles.ConditionOperator
import com.velmevio.mobile.domain.profiles.ConditionValue
import com.velmevio.mobile.domain.profiles.ExtensionValue
import com.velmevio.mobile.domain.profiles.FolderValue
import com.velmevio.mobile.domain.profiles.KindValue
import com.velmevio.mobile.domain.profiles.ModelError
import com.velmevio.mobile.domain.profiles.ModelResult
import com.velmevio.mobile.domain.profiles.OrientationValue

/**
 * Editable draft of one condition.
 *
 * Values are kept in their raw editable form and are validated and converted
 * via [toCondition].
 */
data class ConditionDraft(
    val field: ConditionField = ConditionField.KIND,
    val operator: ConditionOperator = ConditionOperator.EQUALS,
    val kinds: Set<MediaKind> = emptySet(),
    val orientations: Set<Orientation> = emptySet(),
    val extensions: String = "",
    val folder: FolderRef? = null,
) {
    /** Validates and converts the draft to a [Condition]. */
    fun toCondition(): ModelResult<Condition> = when (field) {
        // Sorting by ordinal means the value order depends on the enum order, not on the order in
        // which entries were added to the set.
        ConditionField.KIND -> Condition.of(
            field = field,
            operator = operator,
            values = kinds.sortedBy { it.ordinal }.map { KindValue(it) },
        )
        ConditionField.ORIENTATION -> Condition.of(
            field = field,
            operator = operator,
            values = orientations.sortedBy { it.ordinal }.map { OrientationValue(it) },
        )
        ConditionField.EXTENSION -> extensionCondition()
        ConditionField.SOURCE_FOLDER -> {
            // A missing folder is rejected with NoValues before FolderValue.of is called.
            val ref = folder
                ?: return ModelResult.Rejected(ModelError.NoValues)
            // FolderValue.of may reject the volume or path; that Rejected result is returned
            // unchanged instead of building a condition.
            when (val value = FolderValue.of(ref.volume, ref.relativePath)) {
                is ModelResult.Ok -> Condition.of(field, operator, listOf(value.value))
                is ModelResult.Rejected -> value
            }
        }
    }

    private fun extensionCondition(): ModelResult<Condition> {
        val values = ArrayList<ConditionValue>()
        // Commas, spaces, semicolons and newlines all act as separators, so "jpg, png" splits into
        // "jpg", "" and "png". The empty token is skipped by the next line.
        for (token in extensions.split(',', ' ', ';', '\n').map { it.trim() }) {
            if (token.isEmpty()) continue
            // The first token that fails validation rejects the whole draft, and later tokens are
            // not checked. Duplicates are not removed here.
            when (val value = ExtensionValue.of(token)) {
                is ModelResult.Ok -> values.add(value.value)
                is ModelResult.Rejected -> return value
            }
        }
        // If every token was blank, the values list is empty, and Condition.of decides how to
        // handle that.
        return Condition.of(field, operator, values)
    }

    /**
     * Extensions are joined with ", ", which the split in extensionCondition reads back as
     * separate tokens. Only the first FolderValue is kept.
     */
    companion object {
        /** Rebuilds an editable draft from an existing condition. */
        fun from(condition: Condition): ConditionDraft = ConditionDraft(
            field = condition.field,
            operator = condition.operator,
            kinds = condition.values.filterIsInstance<KindValue>().mapTo(mutableSetOf()) { it.kind },
            orientations = condition.values.filterIsInstance<OrientationValue>().mapTo(mutableSetOf()) { it.orientation },
            extensions = condition.values.filterIsInstance<ExtensionValue>().joinToString(", ") { it.extension },
            folder = condition.values.filterIsInstance<FolderValue>().firstOrNull()?.folder,
        )
    }
}
