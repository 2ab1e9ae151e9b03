/*
 * Turns a typed path or a picked folder into a DestinationCheck: Empty for blank text, Invalid
 * with a list of UiText messages, or Valid carrying the parsed Destination. Both entry points
 * parse through Destination.of first and, on success, hand the result to checkDestination, which
 * asks DestinationRules.validateFor once per selected kind. errorText maps each DestinationError
 * to a string resource. folderOptions builds path-sorted FolderOption rows that pair this check
 * with a short reason from DestinationReasons. Nothing is stored between calls.
 */
package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaFolder
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.DestinationError
import com.velmevio.mobile.domain.organize.DestinationResult
import com.velmevio.mobile.domain.organize.DestinationRules
import com.velmevio.mobile.domain.organize.InvalidReason

/** Calculs de compatibilité de destination. Pur, testable sans framework. */
object DestinationChecks {

    /** Compatibilité d'un chemin tapé (volume externe principal) pour les [kinds] sélectionnés. */
    fun checkTyped(text: String, kinds: Set<MediaKind>, rules: DestinationRules): DestinationCheck =
        if (text.isBlank()) {
            // Blank text, whether empty or only whitespace, is reported as Empty rather than
            // Invalid, so an untouched field shows no error message.
            DestinationCheck.Empty
        } else {
            // Typed paths are always parsed on the "external_primary" volume. A parser rejection
            // yields a single-message Invalid without consulting the rules.
            when (val parsed = Destination.of("external_primary", text)) {
                is DestinationResult.Rejected ->
                    DestinationCheck.Invalid(listOf(errorText(parsed.error)))
                is DestinationResult.Ok -> checkDestination(parsed.destination, kinds, rules)
            }
        }

    /** Compatibilité d'un dossier pour les [kinds] sélectionnés ; la racine est refusée. */
    fun checkFolder(
        folder: FolderRef,
        kinds: Set<MediaKind>,
        rules: DestinationRules,
    ): DestinationCheck {
        // An empty relative path denotes the volume root. It is refused here, before parsing, with
        // its own message.
        if (folder.relativePath.isEmpty()) {
            return DestinationCheck.Invalid(listOf(UiText.Res(R.string.organize_dest_error_root)))
        }
        // Unlike checkTyped, this uses the folder's own volume.
        return when (val parsed = Destination.of(folder.volume, folder.relativePath)) {
            is DestinationResult.Rejected -> DestinationCheck.Invalid(listOf(errorText(parsed.error)))
            is DestinationResult.Ok -> checkDestination(parsed.destination, kinds, rules)
        }
    }

    /**
     * Options de dossiers avec compatibilité et raison courte,
     * triées par chemin (ordre déterministe).
     */
    fun folderOptions(
        folders: List<MediaFolder>,
        kinds: Set<MediaKind>,
        rules: DestinationRules,
    ): List<FolderOption> =
        folders.sortedBy { it.folder.relativePath }.map { media ->
            FolderOption(
                folder = media.folder,
                imageCount = media.imageCount,
                videoCount = media.videoCount,
                check = checkFolder(media.folder, kinds, rules),
                totalBytes = media.totalBytes,
                previews = media.previews,
                reason = DestinationReasons.shortReason(media.folder, kinds, rules),
            )
        }

    /**
     * With an empty kinds set no rule is checked, so the result is always Valid.
     */
    fun checkDestination(
        destination: Destination,
        kinds: Set<MediaKind>,
        rules: DestinationRules,
    ): DestinationCheck {
        // Sorting by ordinal fixes the message order to the enum declaration order, whatever the
        // set's iteration order. Each kind the rules reject contributes one message.
        val errors =
            kinds.sortedBy { it.ordinal }.mapNotNull { kind ->
                when (val verdict = rules.validateFor(kind, destination)) {
                    is DestinationResult.Ok -> null
                    is DestinationResult.Rejected -> errorText(verdict.error)
                }
            }
        // Example: with kinds {IMAGE, VIDEO} and only VIDEO rejected, the result is Invalid with
        // one message.
        return if (errors.isEmpty()) DestinationCheck.Valid(destination)
        else DestinationCheck.Invalid(errors)
    }

    /**
     * NotAllowed passes two format arguments: the plural kind text and the allowed top-level
     * folders, each suffixed with "/" and joined by joinOr.
     */
    fun errorText(error: DestinationError): UiText =
        when (error) {
            is DestinationError.UnsupportedVolume -> UiText.Res(
                R.string.organize_dest_error_volume_unsupported,
            )
            is DestinationError.Invalid -> when (error.reason) {
                InvalidReason.BLANK_VOLUME -> UiText.Res(R.string.organize_dest_error_volume_blank)
                InvalidReason.EMPTY_PATH -> UiText.Res(R.string.organize_dest_error_empty_path)
                InvalidReason.DOT_SEGMENT -> UiText.Res(R.string.organize_dest_error_dot_segment)
            }
            is DestinationError.NotAllowed -> UiText.Res(
                R.string.organize_dest_error_not_allowed,
                listOf(kindPluralText(error.kind), joinOr(error.allowedTopLevel.map { "$it/" })),
            )
        }

    /** « a, b ou c » — format typographique fixe (données, pas localisé). */
    fun joinOr(items: List<String>): String =
        when (items.size) {
            // An empty list gives an empty string instead of a dangling " ou ".
            0 -> ""
            // Example: ["DCIM/"] gives "DCIM/", while ["DCIM/", "Pictures/", "Movies/"] gives
            // "DCIM/, Pictures/ ou Movies/".
            1 -> items[0]
            else -> items.dropLast(1).joinToString(", ") + " ou " + items.last()
        }
}
