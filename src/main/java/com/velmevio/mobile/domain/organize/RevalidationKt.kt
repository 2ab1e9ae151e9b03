@file:JvmName("RevalidationKt")

package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaItem

/**
 * Volume must match exactly. Only the relative path ignores case.
 */
fun sameFolderIgnoringCase(a: FolderRef, b: FolderRef): Boolean =
    a.volume == b.volume && a.relativePath.equals(b.relativePath, ignoreCase = true)

/**
 * Revalida um item planejado contra a consulta fresca do MediaStore.
 *
 * Ordem das guardas (a primeira que reprova decide):
 * 1. origem sumiu → [PlanIssueKind.SOURCE_MISSING];
 * 2. origem já está na pasta-alvo → [PlanIssueKind.SAME_AS_TARGET];
 * 3. identidade da origem mudou em relação ao snapshot → [PlanIssueKind.SOURCE_CHANGED];
 * 4. destino não aceita o tipo do arquivo → [PlanIssueKind.DESTINATION_NOT_ALLOWED];
 * 5. destino não verificável ([targetNames] nulo) → [PlanIssueKind.TARGET_UNVERIFIABLE];
 * 6. nome final já existe no destino → [PlanIssueKind.TARGET_NAME_TAKEN].
 *
 * [targetNames] são nomes em minúsculas do destino.
 */
internal fun revalidate(
    planned: PlannedMove,
    current: MediaItem?,
    targetNames: Set<String>?,
    rules: DestinationRules,
): PlanIssue? {
    if (current == null) return PlanIssue(PlanIssueKind.SOURCE_MISSING)

    val src = planned.snapshot
    val target = planned.target
    // Case is ignored, so a source whose folder differs from the target only in case counts as
    // already there.
    if (sameFolderIgnoringCase(current.folder, target.toFolderRef()))
        return PlanIssue(PlanIssueKind.SAME_AS_TARGET)

    // An exact comparison: unlike the check above, even a case change in the folder counts as a
    // changed source.
    val sourceIdentityIntact = current.folder == src.folder &&
        current.displayName == src.displayName &&
        current.sizeBytes == src.sizeBytes &&
        current.dateModifiedMs == src.dateModifiedMs
    if (!sourceIdentityIntact) return PlanIssue(PlanIssueKind.SOURCE_CHANGED)

    if (rules.validateFor(current.ref.kind, target) is DestinationResult.Rejected)
        return PlanIssue(PlanIssueKind.DESTINATION_NOT_ALLOWED)

    // A null set means the destination names could not be read. A type rejection above still takes
    // precedence.
    val names = targetNames
        ?: return PlanIssue(PlanIssueKind.TARGET_UNVERIFIABLE)
    // Lowercased to match targetNames, so a name differing only in case counts as taken.
    if (planned.targetName.lowercase() in names)
        return PlanIssue(PlanIssueKind.TARGET_NAME_TAKEN)

    return null
}
