/*
 * Builds a manual move plan for a selection of media items, producing one planned or skipped move
 * per distinct ref. The selection is deduplicated by ref and sorted into a fixed order, then each
 * item is checked in turn. The checks are unsupported volume, already in the target folder,
 * rejection by the destination rules, and name conflict, and the first one that fails decides the
 * item's issue. A lowercased set of taken names is shared across all items and grows as each
 * planned name is added. Because of this, an item later in REF_ORDER is renamed around names
 * claimed by earlier items.
 */
package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaItem

class OrganizationPlanner(private val rules: DestinationRules = DestinationRules()) {

    /**
     * Monta o plano manual da seleção. [existingNamesAtTarget] traz os `displayName`s
     * já presentes na pasta-alvo (casefold é aplicado aqui). Itens repetidos (mesma ref)
     * são descartados e os demais recebem nomes únicos na ordem de [REF_ORDER].
     */
    fun planManual(
        items: Collection<MediaItem>,
        destination: Destination,
        policy: ConflictPolicy,
        existingNamesAtTarget: Set<String>,
        planId: String,
        createdAtMs: Long,
    ): OperationPlan {
        // Lowercases the existing names so that collisions ignore case. The result is a new
        // mutable set, so planOne can add to it without touching the caller's set.
        val namesTaken = existingNamesAtTarget.mapTo(HashSet()) { it.lowercase() }
        // distinctBy keeps the first item for each ref. Sorting afterwards makes the renaming
        // order independent of the selection order.
        val ordered = items.distinctBy { it.ref }.sortedWith(REF_ORDER)
        val moves = ordered.map { item -> planOne(item, destination, policy, namesTaken) }
        return OperationPlan(planId, createdAtMs, policy, moves)
    }

    private fun planOne(
        item: MediaItem,
        destination: Destination,
        policy: ConflictPolicy,
        namesTaken: MutableSet<String>,
    ): PlannedMove {
        val name = item.displayName
        if (item.ref.volume !in rules.supportedVolumes) {
            return skipped(item, destination, name, PlanIssue(PlanIssueKind.VOLUME_UNSUPPORTED))
        }
        if (sameFolderIgnoringCase(item.folder, destination.toFolderRef())) {
            return skipped(item, destination, name, PlanIssue(PlanIssueKind.SAME_AS_TARGET))
        }
        // Only a Rejected result carries an error, so any other result lets the item continue.
        val error = (rules.validateFor(item.ref.kind, destination) as? DestinationResult.Rejected)?.error
        if (error != null) {
            return skipped(item, destination, name, error.toIssue())
        }
        val targetName = resolveTargetName(name, policy, namesTaken)
        if (targetName == null) {
            return skipped(item, destination, name, PlanIssue(PlanIssueKind.NAME_CONFLICT_SKIPPED))
        }
        // Reserves the chosen name for later items. For example, if two items are both named
        // "IMG.jpg" under a rename policy, the second sees a collision and gets RenameStrategy's
        // next free name.
        namesTaken.add(targetName.lowercase())
        return PlannedMove(item, destination, targetName, ItemState.PLANNED, issue = null)
    }

    /** Nome final: o original se livre; com [ConflictPolicy.SKIP], `null`; senão o próximo nome livre. */
    private fun resolveTargetName(displayName: String, policy: ConflictPolicy, namesTaken: Set<String>): String? {
        // The same casefolded check serves as the predicate that RenameStrategy probes candidates
        // with.
        val collides = { candidate: String -> candidate.lowercase() in namesTaken }
        return when {
            !collides(displayName) -> displayName
            policy == ConflictPolicy.SKIP -> null
            else -> RenameStrategy.nextAvailable(displayName, collides)
        }
    }

    private fun skipped(
        item: MediaItem,
        destination: Destination,
        displayName: String,
        issue: PlanIssue,
    ) = PlannedMove(item, destination, displayName, ItemState.SKIPPED, issue)

    /**
     * Maps destination errors to issues. Both NotAllowed and Invalid become
     * DESTINATION_NOT_ALLOWED, and the allowed folders are sorted so the message is deterministic.
     */
    private fun DestinationError.toIssue(): PlanIssue = when (this) {
        is DestinationError.UnsupportedVolume ->
            PlanIssue(PlanIssueKind.VOLUME_UNSUPPORTED,
                "Volume '${volume}' não suportado nesta versão")
        is DestinationError.NotAllowed ->
            PlanIssue(
                PlanIssueKind.DESTINATION_NOT_ALLOWED,
                "Destino não permitido para $kind; use uma pasta de: ${allowedTopLevel.sorted().joinToString()}",
            )
        is DestinationError.Invalid -> PlanIssue(PlanIssueKind.DESTINATION_NOT_ALLOWED, "Destino inválido")
    }

    /**
     * Kind is compared by ordinal, so reordering its enum constants changes the processing order
     * and therefore which item gets renamed.
     */
    private companion object {
        /** Ordem estável de processamento: volume, kind, id. */
        val REF_ORDER: Comparator<MediaItem> = compareBy(
            { it.ref.volume },
            { it.ref.kind.ordinal },
            { it.ref.id },
        )
    }
}
