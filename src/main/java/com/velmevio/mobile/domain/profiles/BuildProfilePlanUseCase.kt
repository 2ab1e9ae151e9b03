/*
 * Builds a reviewable move plan for a profile without touching any file. Items from every source
 * are deduplicated and sorted, cut down to the profile's period, and classified by RuleEngine.
 * Orientation is read from disk only for items whose result depends on it. Routed items are
 * planned per destination through OrganizationPlanner, so collisions with names already in each
 * folder are found. The moves, skipped-name conflicts and screen groups all come from one
 * OperationPlan. A single clock reading is used as the plan's timestamp and as the day for the
 * period filter.
 */
package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.MediaRepository
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.DestinationResult
import com.velmevio.mobile.domain.organize.DestinationRules
import com.velmevio.mobile.domain.organize.EpochClock
import com.velmevio.mobile.domain.organize.IdGenerator
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.NameIndex
import com.velmevio.mobile.domain.organize.OperationPlan
import com.velmevio.mobile.domain.organize.OrganizationPlanner
import com.velmevio.mobile.domain.organize.PlanIssueKind
import com.velmevio.mobile.domain.organize.PlannedMove
import java.time.Instant
import java.time.ZoneId
import java.util.Locale

/**
 * Monta o [ProfilePlan]: lista os itens das fontes (deduplicados por ref, ordem estável), filtra
 * pelo período, interpreta cada item pelo motor [RuleEngine], acumula regras/conflitos e completa
 * o [OperationPlan] via [OrganizationPlanner.planManual] (colisões reais, ordem estável).
 *
 * **Não move arquivo nenhum**: só consome as fachadas já existentes.
 */
class BuildProfilePlanUseCase(
    private val repository: MediaRepository,
    private val orientations: OrientationProvider,
    private val nameIndex: NameIndex,
    private val clock: EpochClock,
    private val ids: IdGenerator,
    private val rules: DestinationRules = DestinationRules(),
    private val zone: ZoneId = ZoneId.systemDefault(),
) {
    /**
     * Both helpers share the injected rules, so validation and destination checks never disagree
     * about what a kind may target.
     */
    private val validator = ProfileValidator(rules)
    private val planner = OrganizationPlanner(rules)

    suspend fun build(
        profile: Profile,
        onProgress: (ProfileBuildProgress) -> Unit = {},
    ): ProfilePlanResult {
        // A disabled profile returns before validation runs, so it reports no issues at all.
        if (!profile.enabled) return ProfilePlanResult.ProfileDisabled
        val issues = validator.validate(profile)
        // Errors listed in PER_ITEM_CODES do not stop the build, because they only affect
        // individual items. Any other ERROR aborts with Invalid, which carries every issue
        // including warnings.
        val fatal = issues.filter {
            it.severity == IssueSeverity.ERROR && it.code !in ProfileValidator.PER_ITEM_CODES
        }
        if (fatal.isNotEmpty()) return ProfilePlanResult.Invalid(issues)

        // The clock is read once: runAt becomes the plan's createdAtMs and is passed to
        // planManual, and its local date in zone is the "today" used by the period filter.
        val runAt = clock.nowMs()
        val today = Instant.ofEpochMilli(runAt).atZone(zone).toLocalDate()

        // 1. Lista E filtra pelo período: fora do período o item é IGNORADO e não entra em
        //    nenhuma seção do plano.
        val allDiscovered = listItems(profile, onProgress)
        val discovered = allDiscovered.filter {
            profile.period.contains(it.effectiveDateMs, today, zone)
        }
        // Counts items that were listed but dropped by the period, for example 120 listed and 100
        // kept gives 20. Items dropped this way appear in no other section of the plan.
        val outsidePeriodCount = allDiscovered.size - discovered.size

        // 2. Hidrata a orientação só dos indeterminados.
        val indeterminate = discovered.filter { item ->
            RuleEngine.classify(item, item.orientation, profile) is Classification.Indeterminate
        }
        // The orientation provider is called only when at least one item stays indeterminate with
        // its stored orientation. The returned map is looked up by ref in the classification loop.
        val hydrated = if (indeterminate.isEmpty()) emptyMap() else {
            orientations.ensureRead(indeterminate) { done, total ->
                onProgress(ProfileBuildProgress(BuildPhase.READING_ORIENTATION, done, total))
            }
        }

        // 3. Classifica cada item pelo motor único.
        val unmatched = ArrayList<MediaItem>()
        val blocked = ArrayList<BlockedItem>()
        val conflicts = ArrayList<ProfileConflict>()
        val routed = ArrayList<Candidate>()

        /** Valida a combinação tipo×destino e acumula rejeições como conflito. */
        fun route(item: MediaItem, origin: GroupOrigin, destination: Destination) {
            // A kind and destination pair rejected by the rules becomes an INVALID_DESTINATION
            // conflict and never reaches planManual, so no move is planned for it.
            if (rules.validateFor(item.ref.kind, destination) is DestinationResult.Rejected) {
                conflicts += ProfileConflict(
                    item = item,
                    origin = origin,
                    kind = ConflictKind.INVALID_DESTINATION,
                    message = "Destino não permitido para " +
                        (if (item.ref.kind == MediaKind.IMAGE) "fotos" else "vídeos") +
                        "; este item não será movido",
                )
                return
            }
            routed += Candidate(item, origin, destination)
        }

        discovered.forEach { item ->
            val orientation = item.orientation ?: hydrated[item.ref]
            when (val c = RuleEngine.classify(item, orientation, profile)) {
                is Classification.Matched -> route(
                    item, GroupOrigin.ByRule(c.rule.id), c.rule.destination,
                )
                is Classification.DefaultDestination -> route(
                    item, GroupOrigin.Default, c.destination,
                )
                is Classification.Indeterminate -> blocked += BlockedItem(
                    item, c.rule.id, c.cause.message,
                )
                // NoRule and ProfileDisabled classifications both land in the noRule section.
                Classification.NoRule, Classification.ProfileDisabled -> unmatched += item
            }
        }

        // 4. Completa o OperationPlan via planManual (mesmo motor manual).
        val planId = ids.next()
        val policy = profile.conflictPolicy
        // Agrupa por destino e planeja por destino, lendo os nomes da pasta-destino uma vez por grupo.
        val moves = mutableListOf<PlannedMove>()
        // Groups use destinationKey, so "Fotos" and "fotos" on the same volume are one group.
        // Collisions inside the merged batch are then planned together, and the first candidate's
        // spelling of the destination is used.
        for (group in routed.groupBy { destinationKey(it.destination) }.values) {
            val destination = group.first().destination
            val existingNames = nameIndex.namesIn(destination)
            moves += planner.planManual(
                group.map { it.item }, destination, policy, existingNames, planId, runAt,
            ).moves
        }
        val plan = OperationPlan(
            id = planId,
            createdAtMs = runAt,
            policy = policy,
            moves = moves.sortedWith { a, b -> REF_ORDER.compare(a.snapshot, b.snapshot) },
        )

        // 5. Conflitos por colisão com arquivo já existente no destino, quando a política é pular.
        val routedByRef = routed.associateBy { it.item.ref }
        // getValue below throws if a routed ref has no move in the plan, so this map must cover
        // every routed item.
        val moveByRef = plan.moves.associateBy { it.ref }
        plan.moves.forEach { move ->
            if (move.issue?.kind == PlanIssueKind.NAME_CONFLICT_SKIPPED) {
                conflicts += ProfileConflict(
                    item = move.snapshot,
                    origin = routedByRef.getValue(move.ref).origin,
                    kind = ConflictKind.NAME_CONFLICT,
                    message = "Já existe '${move.snapshot.displayName}' no destino " +
                        "(política: pular)",
                )
            }
        }

        // 6. Agrupa para a tela, em ordem de regra; o destino padrão vai por último.
        val ruleOrder = profile.rules.withIndex().associate { (i, r) -> r.id to i }
        // The key pairs origin with destinationKey, so two rules aiming at the same folder stay
        // separate groups, while one rule never splits over letter case.
        val groups = routed
            .groupBy { it.origin to destinationKey(it.destination) }
            .values
            .map { group ->
                val states = group.map { moveByRef.getValue(it.item.ref).state }
                RuleGroup(
                    origin = group.first().origin,
                    destination = group.first().destination,
                    images = group.count { it.item.ref.kind == MediaKind.IMAGE },
                    videos = group.count { it.item.ref.kind == MediaKind.VIDEO },
                    toMove = states.count { it == ItemState.PLANNED },
                    skipped = states.count { it == ItemState.SKIPPED },
                    refs = group.map { it.item.ref }
                        .filterTo(HashSet()) { moveByRef.getValue(it).state == ItemState.PLANNED },
                )
            }
            .sortedBy {
                // The default group and any rule id missing from the profile sort to
                // Int.MAX_VALUE. Because sortedBy is stable, ties keep their groupBy order.
                when (val o = it.origin) {
                    is GroupOrigin.ByRule -> ruleOrder[o.ruleId] ?: Int.MAX_VALUE
                    GroupOrigin.Default -> Int.MAX_VALUE
                }
            }

        // totalItems counts only items inside the period, and warnings keeps just the WARNING
        // issues from validation.
        return ProfilePlanResult.Ready(
            ProfilePlan(
                profileId = profile.id,
                operation = plan,
                groups = groups,
                noRule = unmatched.sortedWith(REF_ORDER),
                blocked = blocked.sortedWith { a, b -> REF_ORDER.compare(a.item, b.item) },
                conflicts = conflicts.sortedWith { a, b -> REF_ORDER.compare(a.item, b.item) },
                totalItems = discovered.size,
                warnings = issues.filter { it.severity == IssueSeverity.WARNING },
                outsidePeriod = outsidePeriodCount,
                period = profile.period,
            ),
        )
    }

    /**
     * Lista os itens das fontes, deduplicados por ref, na ordem estável.
     */
    private suspend fun listItems(
        profile: Profile,
        onProgress: (ProfileBuildProgress) -> Unit,
    ): List<MediaItem> {
        // putIfAbsent keeps the first source's item when a ref appears in several sources.
        // Insertion order is then discarded by the final REF_ORDER sort.
        val byRef = LinkedHashMap<MediaRef, MediaItem>()
        profile.sources.forEachIndexed { index, source ->
            onProgress(ProfileBuildProgress(BuildPhase.LISTING, index, profile.sources.size))
            repository.items(source.folder, source.recursive)
                .forEach { byRef.putIfAbsent(it.ref, it) }
        }
        return byRef.values.sortedWith(REF_ORDER)
    }

    /** Item roteado para um destino válido, com a origem do agrupamento. */
    private class Candidate(
        val item: MediaItem,
        val origin: GroupOrigin,
        val destination: Destination,
    )

    private companion object {
        /**
         * Orders by volume, then kind ordinal, then id. Every section of the plan is sorted with
         * it, so the output is stable across runs.
         */
        val REF_ORDER: Comparator<MediaItem> = compareBy(
            { it.ref.volume }, { it.ref.kind.ordinal }, { it.ref.id },
        )

        /**
         * Joins volume and lower-cased path with "|". For example, volume "primary" with
         * "DCIM/Viagens" gives "primary|dcim/viagens". Locale.ROOT keeps lower-casing independent
         * of the device language.
         */
        fun destinationKey(destination: Destination): String =
            destination.volume + "|" + destination.relativePath.lowercase(Locale.ROOT)
    }
}
