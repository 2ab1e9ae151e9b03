/*
 * Loads one profile on an IO dispatcher, builds its move plan there and publishes each phase,
 * progress, plan and failure reason through a single StateFlow. The user's per-file and per-group
 * exclusions only change that state. confirm() filters the ready plan into a CommittedPlan, which
 * committed() then hands out at most once. start() restarts the cycle from the top and cancels any
 * build still running. Two top-level helpers turn a thrown error into failure text and build a
 * case-insensitive grouping key for a destination.
 */
package com.velmevio.mobile.ui.profiles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.profiles.BuildProfilePlanUseCase
import com.velmevio.mobile.domain.profiles.ProfilePlanResult
import com.velmevio.mobile.domain.profiles.ProfileRepository
import com.velmevio.mobile.domain.profiles.RuleGroup
import com.velmevio.mobile.ui.organize.CommittedPlan
import com.velmevio.mobile.ui.organize.ExecutionPlanSource
import com.velmevio.mobile.ui.organize.UiText
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Plans one profile run in the background. The confirmed [CommittedPlan] is handed over
 * through [ExecutionPlanSource].
 */
class ProfileRunViewModel(
    private val profileId: String,
    private val profiles: ProfileRepository,
    private val buildPlan: BuildProfilePlanUseCase,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel(), ExecutionPlanSource {

    /**
     * All screen state lives here and changes only through update, so the progress callback on the
     * IO thread and UI calls cannot lose each other's writes.
     */
    private val _state = MutableStateFlow(ProfileRunUiState())
    val state: StateFlow<ProfileRunUiState> = _state.asStateFlow()

    private var committedPlan: CommittedPlan? = null
    /**
     * Becomes true once committed() has returned the plan and is reset by confirm() or start(),
     * making the hand-off one-shot per confirmation.
     */
    private var handedOver = false
    /**
     * The running build, kept so that start() and cancel() can stop it.
     */
    private var job: Job? = null

    init {
        start()
    }

    /** (Re)build the plan from the live profile. */
    fun start() {
        // Without this, an older build finishing late could overwrite the state of the new one.
        job?.cancel()
        committedPlan = null
        handedOver = false
        // The previous plan is left in place, but confirm() refuses it because the phase is no
        // longer READY.
        _state.update { it.copy(phase = RunPhase.BUILDING, progress = null, unavailable = null) }
        job = viewModelScope.launch { build() }
    }

    private suspend fun build() {
        try {
            // A null profile, for example one deleted since the screen opened, ends in UNAVAILABLE
            // rather than FAILED.
            val profile = withContext(ioDispatcher) { profiles.get(profileId) }
            if (profile == null) {
                unavailable(UiText.Res(R.string.profile_run_not_found))
                return
            }
            _state.update { it.copy(profileName = profile.name, rules = profile.rules.associateBy { r -> r.id }) }
            val result = withContext(ioDispatcher) {
                // The progress lambda runs inside the IO context and writes straight into the
                // StateFlow.
                buildPlan.build(profile) { p -> _state.update { it.copy(progress = p) } }
            }
            when (result) {
                ProfilePlanResult.ProfileDisabled ->
                    unavailable(UiText.Res(R.string.profile_run_blocked_disabled))
                is ProfilePlanResult.Invalid ->
                    unavailable(
                        runBlockedReason(profile, result.issues)
                            ?: UiText.Res(R.string.profile_run_blocked_invalid),
                    )
                is ProfilePlanResult.Ready ->
                    _state.update {
                        it.copy(phase = RunPhase.READY, progress = null, plan = result.plan, unavailable = null)
                    }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that cancel() or start() is not reported as a FAILED
            // run.
            throw e
        } catch (e: Exception) {
            _state.update {
                it.copy(phase = RunPhase.FAILED, progress = null, plan = null, unavailable = profileRunFailureText(e))
            }
        }
    }

    private fun unavailable(reason: UiText) {
        _state.update { it.copy(phase = RunPhase.UNAVAILABLE, progress = null, unavailable = reason) }
    }

    /** Cancel an in-progress build. */
    fun cancel() {
        // Only an active job is marked CANCELLED, so a build that has already finished keeps its
        // READY or FAILED phase.
        val running = job
        if (running?.isActive == true) {
            running.cancel()
            _state.update { it.copy(phase = RunPhase.CANCELLED, progress = null) }
        }
    }

    /** Retry a failed read by re-planning the whole run. */
    fun retryRead() = start()

    /** Exclude one file from this run — carves it out of whichever group holds it. */
    fun setExcluded(ref: MediaRef, excluded: Boolean) {
        // Taking the file out of every group's record gives the individual choice precedence:
        // restoring a group later will not flip this file back.
        _state.update {
            it.copy(
                excluded = if (excluded) it.excluded + ref else it.excluded - ref,
                excludedByGroup = it.excludedByGroup.mapValues { (_, s) -> s - ref },
            )
        }
    }

    /** Exclude or restore a whole group. */
    fun setGroupExcluded(group: RuleGroup, excluded: Boolean) {
        _state.update {
            if (excluded) {
                // Only files not already excluded are recorded for the group. With group refs {a,
                // b} and a excluded alone, the group records {b}, so restoring the group frees b
                // while a stays excluded.
                val newRefs = group.refs - it.excluded
                it.copy(
                    excluded = it.excluded + group.refs,
                    excludedByGroup = it.excludedByGroup + (group.key to (it.excludedByGroup[group.key] ?: emptySet()) + newRefs),
                )
            } else {
                val removed = it.excludedByGroup[group.key] ?: emptySet()
                it.copy(
                    excluded = it.excluded - removed,
                    excludedByGroup = it.excludedByGroup - group.key,
                )
            }
        }
    }

    /** Confirm: drop the excluded files and commit what remains for hand-off. */
    fun confirm(): Boolean {
        val s = _state.value
        val plan = s.plan ?: return false
        // Confirmation needs a READY plan and at least one file left to move.
        if (s.phase != RunPhase.READY || s.toMove == 0) return false
        val kept = plan.operation.copy(
            moves = plan.operation.moves.filterNot { it.ref in s.excluded },
        )
        // Clears handedOver so that committed() will hand out this new plan once.
        committedPlan = CommittedPlan(kept, s.confirmed)
        handedOver = false
        return true
    }

    // region ExecutionPlanSource
    override fun committed(): CommittedPlan? {
        if (handedOver) return null
        val c = committedPlan ?: return null
        handedOver = true
        return c
    }

    /**
     * Reads the committed plan without consuming it, so this works before or after committed();
     * with no commit it returns an empty map.
     */
    override fun displayNames(): Map<MediaRef, String> =
        committedPlan?.plan?.moves?.associate { it.ref to it.snapshot.displayName } ?: emptyMap()

    override fun restartPlanning() {
        committedPlan = null
        start()
    }
    // endregion
}

// Traduction d’une exception en texte d’échec et clé de regroupement des destinations.

/** Texte d’échec d’une exécution, traduit au rendu. */
fun profileRunFailureText(error: Throwable): UiText =
  if (error is SecurityException) {
    UiText.Res(R.string.profile_run_failed_permission)
  } else {
    // Uses the message when it is not blank and otherwise falls back to the exception's class
    // name, so the detail is never empty.
    UiText.Res(
      R.string.profile_run_failed_detail,
      listOf(error.message?.takeIf { it.isNotBlank() } ?: error.javaClass.simpleName),
    )
  }

/** Clé de regroupement d’une destination (insensible à la casse). */
fun destinationGroupKey(destination: Destination): String =
  "${destination.volume}|${destination.relativePath.lowercase(Locale.ROOT)}"
