package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaItem

/**
 * Builds an [OperationPlan] for a manual move of [MediaItem]s into a picked destination, using the
 * names already present there and the given conflict policy.
 */
class BuildManualPlanUseCase(
    private val nameIndex: NameIndex,
    private val clock: EpochClock,
    private val ids: IdGenerator,
    rules: DestinationRules = DestinationRules(),
) {
    private val planner = OrganizationPlanner(rules)

    suspend fun build(
        items: List<MediaItem>,
        destination: Destination,
        policy: ConflictPolicy,
    ): OperationPlan {
        // Existing names are read before planning so the planner can detect collisions with them.
        val occupied = nameIndex.namesIn(destination)
        // Each plan gets one fresh id and one timestamp taken at build time.
        return planner.planManual(
            items,
            destination,
            policy,
            occupied,
            ids.next(),
            clock.nowMs(),
        )
    }
}
