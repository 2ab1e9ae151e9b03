/*
 * Maps each enum that Room stores to and from its constant name, so these columns hold text.
 * Renaming or removing a constant leaves rows already stored under the old name unreadable.
 */
package com.velmevio.mobile.data.db

import androidx.room.TypeConverter
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.ItemState

/** Konwertery Room — enumy trzymane jako String. */
class Converters {
    /**
     * Writes the constant name, and stringToKind reads it back to the same constant.
     */
    @TypeConverter fun kindToString(kind: MediaKind): String = kind.name

    /**
     * valueOf throws IllegalArgumentException when the stored text matches no constant name
     * exactly, including case.
     */
    @TypeConverter fun stringToKind(value: String): MediaKind = MediaKind.valueOf(value)

    @TypeConverter fun orientationToString(orientation: Orientation): String = orientation.name

    @TypeConverter fun stringToOrientation(value: String): Orientation = Orientation.valueOf(value)

    @TypeConverter fun itemStateToString(state: ItemState): String = state.name

    @TypeConverter fun stringToItemState(value: String): ItemState = ItemState.valueOf(value)

    @TypeConverter fun conflictPolicyToString(policy: ConflictPolicy): String = policy.name

    @TypeConverter fun stringToConflictPolicy(value: String): ConflictPolicy = ConflictPolicy.valueOf(value)

    @TypeConverter fun reasonKindToString(kind: ReasonKind): String = kind.name

    @TypeConverter fun stringToReasonKind(value: String): ReasonKind = ReasonKind.valueOf(value)
}
