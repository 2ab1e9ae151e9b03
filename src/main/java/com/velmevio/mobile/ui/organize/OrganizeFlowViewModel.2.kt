package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.MediaRepository
import java.util.concurrent.CancellationException

/**
 * Read the selected current-membership snapshot for [selection] and turn it into
 * a [Resolution].
 *
 * A `null` entry in the snapshot is an item that is no longer there and counts
 * as removed; a ref missing from the snapshot counts as unverifiable.
 *
 * If the snapshot call itself fails, each selected item is read individually,
 * so only an item that cannot be identified becomes unverifiable. Cancellation
 * and [SecurityException] propagate.
 */
suspend fun resolveSelection(repository: MediaRepository, selection: Set<MediaRef>): Resolution {
    // A null result means the batch call failed as a whole, which is different from an empty map;
    // empty means no selected ref got an answer.
    val snapshot: Map<MediaRef, MediaItem?>? = try {
        repository.snapshot(selection)
    } catch (e: CancellationException) {
        // Rethrown first so the broad Exception handler below cannot swallow coroutine
        // cancellation.
        throw e
    } catch (e: SecurityException) {
        // Propagated rather than counted as removed.
        throw e
    } catch (e: Exception) {
        // Whole-call failure. Read each item individually below, so only the
        // item that genuinely could not be identified becomes unverifiable.
        null
    }
    // Sized for the case where every selected item is still present.
    val found = ArrayList<MediaItem>(selection.size)
    var removed = 0
    var unverifiable = 0
    for (ref in selection) {
        val lookup = if (snapshot != null) {
            // Fast path: one snapshot answered for everyone.
            if (ref in snapshot) Lookup.Read(snapshot[ref]) else Lookup.Unreadable
        } else {
            // The snapshot call failed outright, so it is NOT saying anything
            // about whether the item still exists. Read each one individually:
            // an identifiable-but-gone item is removed, one that cannot even be
            // identified is unverifiable.
            readOne(repository, ref)
        }
        // found.add returns true, so the elvis branch runs only when the item is null, meaning it
        // is gone and counted as removed.
        when (lookup) {
            is Lookup.Read -> lookup.item?.let(found::add) ?: removed++
            Lookup.Unreadable -> unverifiable++
        }
    }
    // Case-insensitive name order, with ref id as the tiebreak, so the list order does not depend
    // on the Set's iteration order. For example, "b.mp4" and "A.mp4" come out as A, b.
    return Resolution(
        found.sortedWith(compareBy({ it.displayName.lowercase() }, { it.ref.id })),
        removed,
        unverifiable,
    )
}

/** Read one item from selected current membership, degrading to Unreadable. */
private suspend fun readOne(repository: MediaRepository, ref: MediaRef): Lookup =
    try {
        // A one-ref snapshot, so a failure here affects only this ref.
        val one = repository.snapshot(listOf(ref))
        if (ref in one) Lookup.Read(one[ref]) else Lookup.Unreadable
    } catch (e: CancellationException) {
        // Same order as above: cancellation and SecurityException are rethrown before the broad
        // catch.
        throw e
    } catch (e: SecurityException) {
        throw e // propagated rather than counted as removed
    } catch (e: Exception) {
        Lookup.Unreadable
    }
