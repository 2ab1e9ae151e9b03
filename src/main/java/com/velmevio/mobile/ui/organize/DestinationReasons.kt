package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.DestinationResult
import com.velmevio.mobile.domain.organize.DestinationRules

/**
 * Raison courte d'incompatibilité d'un dossier.
 * Pure : texte contextualisé aux types demandés. Les deux types rejetés → raison commune ;
 * un seul type rejeté → raison dédiée à ce type.
 */
object DestinationReasons {

    /**
     * [kinds] est le contexte « types demandés » : images rejetées → raison images ;
     * vidéos rejetées → raison vidéos ; les deux → raison commune. Avec tout compatible,
     * vaut null. Une liste [kinds] vide signifie « pas de contexte type » → null.
     * La racine, un volume non pris en charge ou un chemin invalide donnent chacun leur
     * propre raison, sans détail par type.
     */
    fun shortReason(
        folder: FolderRef,
        kinds: Set<MediaKind>,
        rules: DestinationRules,
    ): UiText.Res? {
        // This comes before the root check, so without kind context even the root gets no reason.
        if (kinds.isEmpty()) return null
        if (folder.relativePath.isEmpty()) {
            return UiText.Res(R.string.destination_reason_root)
        }
        // Volume inconnu ou chemin invalide → un message unique (pas de diagnostic par type).
        if (folder.volume !in rules.supportedVolumes) {
            return UiText.Res(R.string.destination_reason_volume)
        }
        val destination =
            (Destination.of(folder.volume, folder.relativePath) as? DestinationResult.Ok)?.destination
                ?: return UiText.Res(R.string.destination_reason_invalid)
        // Only kinds that were requested are checked. A kind rejected by the rules but not
        // requested never produces a reason.
        val missing =
            kinds.filter { kind ->
                rules.validateFor(kind, destination) is DestinationResult.Rejected
            }.toSet()
        if (missing.isEmpty()) return null
        return when {
            // Both kinds rejected share one message rather than listing the two separately.
            MediaKind.IMAGE in missing && MediaKind.VIDEO in missing ->
                UiText.Res(R.string.destination_reason_no_both)
            MediaKind.IMAGE in missing ->
                UiText.Res(R.string.destination_reason_no_images)
            else ->
                UiText.Res(R.string.destination_reason_no_videos)
        }
    }
}
