package com.velmevio.mobile.ui.profiles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRepository
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.DestinationRules
import com.velmevio.mobile.domain.organize.IdGenerator
import com.velmevio.mobile.domain.profiles.ConditionField
import com.velmevio.mobile.domain.profiles.PROFILE_SCHEMA_VERSION
import com.velmevio.mobile.domain.profiles.Profile
import com.velmevio.mobile.domain.profiles.ProfileRepository
import com.velmevio.mobile.domain.profiles.ProfileSource
import com.velmevio.mobile.domain.profiles.ProfileValidator
import com.velmevio.mobile.domain.profiles.SearchPeriod
import com.velmevio.mobile.ui.organize.DestinationCheck
import com.velmevio.mobile.ui.organize.DestinationChecks
import com.velmevio.mobile.ui.organize.UiText
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * The one profile editor: create and edit are the same screen on a draft, and
 * the draft reaches the repository only through [save]. Per-profile
 * [ProfileSource] folders are edited here.
 *
 * On creation the profile is not persisted at all: it starts with an empty
 * name, no sources and no rules, and stays in memory until [save].
 */
class ProfileEditorViewModel(
    /** `null` creates a new profile; an id edits the stored one. */
    private val profileId: String?,
    private val profiles: ProfileRepository,
    private val repository: MediaRepository,
    private val validator: ProfileValidator = ProfileValidator(),
    private val rules: DestinationRules = DestinationRules(),
    private val ids: IdGenerator = randomProfileIds,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val todayProvider: () -> LocalDate = { LocalDate.now() },
) : ViewModel() {
    private val _state = MutableStateFlow(ProfileEditorState())
    val state: StateFlow<ProfileEditorState> = _state.asStateFlow()

    /** Every stored profile, read at load; the others are the validator's context. */
    private var known: List<Profile> = emptyList()

    init {
        viewModelScope.launch {
            // The profile loads before folders are scanned; a folder failure only sets a message
            // and never changes the phase.
            load()
            loadFolders()
        }
    }

    private suspend fun load() {
        val existing = try {
            // Stored profiles are read before the target one so [withIssues] has the other
            // profiles as context from the first draft on.
            known = withContext(ioDispatcher) { profiles.observe().first() }
            val id = profileId
            if (id != null) withContext(ioDispatcher) { profiles.get(id) } else null
        } catch (error: CancellationException) {
            // The catch-all below would otherwise swallow coroutine cancellation; kotlinx's
            // CancellationException is this same JVM type, so rethrowing it lets a cleared scope
            // stop the load.
            throw error
        } catch (_: Exception) {
            // Name the reason when the stored profile is known to be broken;
            // otherwise report a plain failure.
            val scoped = profileId?.let { unreadableReasonOf(it) }
            if (scoped != null) {
                _state.update { it.copy(phase = EditorPhase.UNREADABLE, unreadableReason = scoped) }
            } else {
                _state.update { it.copy(phase = EditorPhase.FAILED) }
            }
            return
        }
        when {
            profileId == null -> {
                // The id is drawn now, not at save, so the validator can already exclude this
                // draft from [known].
                val fresh = Profile(id = ids.next(), name = "", sources = emptyList(), rules = emptyList())
                // Issues are derived at once, so a fresh draft shows its problems, such as the
                // empty name, before any edit.
                _state.update { withIssues(it.copy(phase = EditorPhase.READY, draft = fresh, savedSnapshot = fresh)) }
            }
            existing == null -> _state.update { it.copy(phase = EditorPhase.NOT_FOUND) }
            // Only schema version 1 can be edited; anything else is refused
            // rather than opened as a draft a save would overwrite.
            existing.schemaVersion != PROFILE_SCHEMA_VERSION -> _state.update { it.copy(phase = EditorPhase.UNSUPPORTED) }
            else -> {
                val default = existing.defaultDestination
                _state.update {
                    withIssues(
                        it.copy(
                            phase = EditorPhase.READY,
                            draft = existing,
                            savedSnapshot = existing,
                            defaultText = default?.relativePath.orEmpty(),
                            defaultCheck = if (default != null) DestinationCheck.Valid(default) else DestinationCheck.Empty,
                        ),
                    )
                }
            }
        }
    }

    private suspend fun loadFolders() {
        try {
            val scanned = withContext(ioDispatcher) { repository.folders() }
            // Sorted case-insensitively, so "b" and "A" list as "A", "b".
            _state.update { it.copy(folders = scanned.sortedBy { f -> f.folder.relativePath.lowercase() }) }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Folders are non-essential here; the failure is surfaced as a
            // message and the editor stays usable.
            _state.update { it.copy(message = UiText.Res(R.string.profile_editor_folders_failed)) }
        }
    }

    // region document ops

    fun setName(name: String) = editDraft { it.copy(name = name) }

    fun setDescription(text: String) = editDraft {
        // A blank description is stored as null, so "  " and "" both clear it.
        it.copy(description = text.takeIf(String::isNotBlank))
    }

    fun setEnabled(enabled: Boolean) = editDraft { it.copy(enabled = enabled) }

    fun setConflictPolicy(policy: ConflictPolicy) = editDraft { it.copy(conflictPolicy = policy) }

    fun setPeriod(period: SearchPeriod) = editDraft { it.copy(period = period) }

    /** Seeds a seven-day window ending today, unless a custom period is already set. */
    fun selectCustomPeriod() = editDraft {
        if (it.period is SearchPeriod.Custom) {
            it
        } else {
            val today = todayProvider()
            // minusDays(6) plus today makes seven days inclusive: today the 10th gives the 4th
            // through the 10th.
            it.copy(period = SearchPeriod.Custom(start = today.minusDays(6), end = today))
        }
    }

    fun setCustomStart(day: LocalDate) = editDraft {
        // Only a custom period has a start; any other period is left as it is.
        it.copy(period = (it.period as? SearchPeriod.Custom)?.copy(start = day) ?: it.period)
    }

    fun setCustomEnd(day: LocalDate) = editDraft {
        it.copy(period = (it.period as? SearchPeriod.Custom)?.copy(end = day) ?: it.period)
    }

    /**
     * Judges the default as typed. An invalid path keeps the text on state
     * but never reaches the draft.
     */
    fun setDefaultDestination(text: String) {
        val check = DestinationChecks.checkTyped(text, MediaKind.entries.toSet(), rules)
        _state.update { it.copy(defaultText = text, defaultCheck = check) }
        // An invalid path returns before touching the draft, which keeps its last accepted
        // default.
        if (check is DestinationCheck.Invalid) return
        // Any non-Invalid, non-Valid check, such as Empty, yields null and clears the default.
        val destination = (check as? DestinationCheck.Valid)?.destination
        editDraft { it.copy(defaultDestination = destination) }
    }

    /** A second add of the same folder leaves the draft unchanged and shows a message. */
    fun addSource(folder: FolderRef) {
        if (_state.value.draft?.sources.orEmpty().any { it.folder == folder }) {
            // Set directly rather than through [editDraft], so the message survives; an edit would
            // clear it.
            _state.update { it.copy(message = UiText.Res(R.string.profile_editor_source_duplicate)) }
            return
        }
        // A newly added folder starts non-recursive.
        editDraft { p -> p.copy(sources = p.sources + ProfileSource(folder = folder, recursive = false)) }
    }

    /** Removing an absent folder is not an error. */
    fun removeSource(folder: FolderRef) = editDraft { p -> p.copy(sources = p.sources.filter { it.folder != folder }) }

    /** No-op for an absent folder. */
    fun setSourceRecursive(folder: FolderRef, recursive: Boolean) = editDraft { p ->
        p.copy(
            sources = p.sources.map { if (it.folder == folder) it.copy(recursive = recursive) else it },
        )
    }

    // endregion

    // region rule editor ops

    /** A fresh rule whose priority is ten above the current highest. */
    fun openNewRule() {
        val draft = _state.value.draft ?: return
        // Rules with highest priority 30 give "40"; with no rules the start is 0 + 10 = "10".
        setRule(RuleDraft(priority = ((draft.rules.maxOfOrNull { it.priority } ?: 0) + 10).toString()))
    }

    fun openRule(ruleId: String) {
        val rule = _state.value.draft?.rules?.firstOrNull { it.id == ruleId } ?: return
        setRule(RuleDraft.from(rule))
    }

    private fun setRule(rule: RuleDraft) = _state.update {
        it.copy(
            rule = rule,
            ruleCheck = ruleDestinationCheck(rule, rules),
            ruleProblems = emptyList(),
        )
    }

    /** Judges a destination edit as it happens, like the default-path field. */
    fun editRule(transform: (RuleDraft) -> RuleDraft) = _state.update { s ->
        val current = s.rule ?: return@update s
        // Problems from the last save attempt are cleared on any change, since they may no longer
        // apply.
        val next = transform(current)
        s.copy(rule = next, ruleCheck = ruleDestinationCheck(next, rules), ruleProblems = emptyList())
    }

    fun closeRule() = _state.update { it.copy(rule = null, ruleProblems = emptyList()) }

    fun addRuleCondition() = editRule { it.copy(conditions = it.conditions + ConditionDraft()) }

    // An out-of-range index leaves the conditions unchanged.
    fun removeRuleCondition(index: Int) = editRule {
        it.copy(conditions = it.conditions.filterIndexed { i, _ -> i != index })
    }

    fun editRuleCondition(index: Int, transform: (ConditionDraft) -> ConditionDraft) = editRule { r ->
        r.copy(
            conditions = r.conditions.mapIndexed { i, c -> if (i == index) transform(c) else c },
        )
    }

    /** Switching field drops an operator the new field cannot use. */
    fun setConditionField(index: Int, field: ConditionField) = editRuleCondition(index) {
        it.copy(
            field = field,
            operator = if (it.operator in field.operators) it.operator else field.operators.first(),
        )
    }

    /** False when the rule does not build — the problems are on state and the rule stays open. */
    fun saveRule(): Boolean {
        val working = _state.value.rule ?: return false
        // A kept rule reuses its id; a new one draws an id here, before the build is judged, so an
        // invalid new rule still consumes one.
        return when (val built = buildRule(working, working.id ?: ids.next(), rules)) {
            is RuleBuild.Invalid -> {
                _state.update { it.copy(ruleProblems = built.problems) }
                false
            }
            is RuleBuild.Ok -> {
                // Goes through [editDraft] so the rule list change also clears the message and
                // re-derives issues before the rule panel closes.
                editDraft { d -> d.copy(rules = upsertRule(d.rules, built.rule)) }
                _state.update { it.copy(rule = null, ruleProblems = emptyList()) }
                true
            }
        }
    }

    fun removeRule(ruleId: String) = editDraft { d -> d.copy(rules = d.rules.filter { it.id != ruleId }) }

    fun setRuleEnabled(ruleId: String, enabled: Boolean) = editDraft { d ->
        d.copy(
            rules = d.rules.map { if (it.id == ruleId) it.copy(enabled = enabled) else it },
        )
    }

    fun moveRule(ruleId: String, up: Boolean) = editDraft { d -> d.copy(rules = reorderRules(d.rules, ruleId, up)) }

    // endregion

    // region session ops

    /**
     * Applies [transform] to the draft, clears any message and re-derives the
     * live issues — but only when a draft exists; otherwise it is a no-op, so
     * no edit can fabricate a draft that was never loaded or created.
     */
    private fun editDraft(transform: (Profile) -> Profile) = _state.update { s ->
        val current = s.draft
        // Every accepted edit clears the pending message.
        if (current == null) s else withIssues(s.copy(draft = transform(current), message = null))
    }

    /**
     * Persists the draft. A blocked save ([ProfileEditorState.saveBlocked])
     * is refused with a message rather than persisting an invalid draft.
     */
    fun save() {
        viewModelScope.launch {
            // Snapshot read inside the coroutine; the blocked check and the persisted draft both
            // come from this one value.
            val current = _state.value
            val draft = current.draft ?: return@launch
            if (current.saveBlocked) {
                _state.update { it.copy(message = UiText.Res(R.string.profile_editor_save_blocked)) }
                return@launch
            }
            try {
                withContext(ioDispatcher) { profiles.save(draft) }
                // Records the snapshot taken when the save started, not the current draft, so
                // edits made during the write still differ from `savedSnapshot`.
                _state.update { it.copy(savedSnapshot = draft, message = null, saved = true) }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // message, not a state flip: a failed save must not drop the draft
                _state.update { it.copy(message = UiText.Res(R.string.profile_editor_save_failed)) }
            }
        }
    }

    /**
     * True when the caller may navigate away. False raises
     * [ProfileEditorState.confirmDiscard] for the owner to confirm.
     */
    fun requestLeave(): Boolean {
        // An unchanged draft may leave with no confirmation.
        if (!_state.value.dirty) return true
        _state.update { it.copy(confirmDiscard = true) }
        return false
    }

    fun keepEditing() = _state.update { it.copy(confirmDiscard = false) }

    fun dismissMessage() = _state.update { it.copy(message = null) }

    private fun withIssues(s: ProfileEditorState): ProfileEditorState {
        val draft = s.draft ?: return s.copy(issues = emptyList())
        // The draft's own stored copy is excluded so it is never checked against itself, for
        // example as a clash with its own name.
        return s.copy(issues = validator.validate(draft, known.filterNot { it.id == draft.id }))
    }

    /** The reason the stored profile is listed as broken, if it is. */
    private suspend fun unreadableReasonOf(id: String): UiText? {
        // Any failure reading the broken list gives null, which falls back to the plain FAILED
        // phase.
        val broken = runCatching {
            withContext(ioDispatcher) { profiles.observeBroken().first() }
        }.getOrNull() ?: return null
        val entry = broken.find { it.id == id } ?: return null
        return brokenReasonText(entry.reason)
    }

    // endregion
}
