/*
 * Shows the import profiles and the entries in the repository's broken list, and runs the user's
 * actions on them. A single collector combines the two repository flows. It caches the raw
 * profiles in current and publishes validated, sorted rows through state. Actions that change data
 * run through write, which reports any failure as a message in state. Deleting takes two steps: a
 * request stores the pending item in state, and confirm reads it back, clears it, then deletes.
 */
package com.velmevio.mobile.ui.profiles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.R
import com.velmevio.mobile.domain.organize.IdGenerator
import com.velmevio.mobile.domain.profiles.Profile
import com.velmevio.mobile.domain.profiles.ProfileDuplicator
import com.velmevio.mobile.domain.profiles.ProfileExamples
import com.velmevio.mobile.domain.profiles.ProfileRepository
import com.velmevio.mobile.domain.profiles.ProfileValidator
import com.velmevio.mobile.ui.organize.UiText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * `ProfilesViewModel` – список профилей импорта и операции над ними.
 */
class ProfilesViewModel(
    private val profiles: ProfileRepository,
    private val validator: ProfileValidator = ProfileValidator(),
    private val ids: IdGenerator = randomProfileIds,
) : ViewModel() {

    /**
     * The only state the screen reads. Every change goes through update, so fields that a call
     * does not touch, such as pending dialogs and the message, are kept.
     */
    private val _state = MutableStateFlow(ProfilesUiState())
    val state: StateFlow<ProfilesUiState> = _state.asStateFlow()

    /**
     * The latest profile list from the repository, used to look up ids and names for actions. It
     * stays empty until the first emission.
     */
    private var current: List<Profile> = emptyList()
    private var observing: Job? = null

    init {
        observe()
    }

    /** Повторная подписка после ошибки. */
    fun retry() = observe()

    private fun observe() {
        // Cancelling the previous job keeps a single collector writing state, so repeated retry
        // calls do not stack subscriptions.
        observing?.cancel()
        observing = viewModelScope.launch {
            combine(profiles.observe(), profiles.observeBroken()) { profiles, broken ->
                profiles to broken
            }
                .catch {
                    _state.update {
                        it.copy(phase = ProfilesPhase.ERROR, rows = emptyList(), broken = emptyList())
                    }
                }
                .collect { (rows, broken) ->
                    current = rows
                    _state.update {
                        it.copy(
                            phase = if (rows.isEmpty() && broken.isEmpty()) {
                                ProfilesPhase.EMPTY
                            } else {
                                ProfilesPhase.READY
                            },
                            rows = rowsOf(rows),
                            broken = broken,
                            missingExamples = missingExamples(rows),
                        )
                    }
                }
        }
    }

    /**
     * Each profile is checked against every other profile, compared by id. The rows are then
     * sorted by name without regard to case, so "alpha" comes before "Beta".
     */
    private fun rowsOf(profiles: List<Profile>): List<ProfileRow> = profiles
        .map { profile ->
            val others = profiles.filterNot { it.id == profile.id }
            val issues = validator.validate(profile, others)
            ProfileRow(
                id = profile.id,
                name = profile.name,
                description = profile.description,
                enabled = profile.enabled,
                sourceCount = profile.sources.size,
                ruleCount = profile.rules.size,
                issues = issues,
                runBlocked = runBlockedReason(profile, issues),
            )
        }
        .sortedBy { it.name.lowercase() }

    private fun missingExamples(profiles: List<Profile>): Int {
        val existing = profiles.map { it.id }.toSet()
        // Counts samples whose id is not yet present. For example, samples with ids a, b and c
        // against profiles holding a give 2.
        return ProfileExamples.samples().count { it.id !in existing }
    }

    // ── Включение ──

    fun setEnabled(id: String, enabled: Boolean) = write {
        // An id that is not in current is ignored, and the repository is never called.
        find(id) ?: return@write
        profiles.setEnabled(id, enabled)
    }

    // ── CRUD (копия/удаление) ──

    fun duplicate(id: String) = write {
        val original = find(id) ?: return@write
        // The names already in use and the id generator are passed in so the copy can get its own
        // name and id.
        profiles.save(ProfileDuplicator.duplicate(original, current.map { it.name }.toSet(), ids))
    }

    fun requestDelete(id: String) {
        // Looks in the rows shown on screen, not in current. An unknown id leaves no dialog open.
        val row = _state.value.rows.firstOrNull { it.id == id } ?: return
        _state.update { it.copy(pendingDelete = row) }
    }

    fun cancelDelete() = _state.update { it.copy(pendingDelete = null) }

    fun confirmDelete() {
        val id = _state.value.pendingDelete?.id ?: return
        // The pending item is cleared before the delete starts, so the dialog closes even if the
        // write fails later and shows the error message instead.
        _state.update { it.copy(pendingDelete = null) }
        write { profiles.delete(id) }
    }

    // ── Оборванные ссылки (pendingBrokenDelete) ──

    /**
     * Открывает подтверждение удаления битой записи, если её можно удалить.
     */
    fun requestDeleteBroken(id: String) {
        val broken = _state.value.broken.firstOrNull { it.id == id } ?: return
        if (!broken.isRemovable) return
        _state.update { it.copy(pendingBrokenDelete = broken) }
    }

    fun cancelDeleteBroken() = _state.update { it.copy(pendingBrokenDelete = null) }

    fun confirmDeleteBroken() {
        val link = _state.value.pendingBrokenDelete ?: return
        _state.update { it.copy(pendingBrokenDelete = null) }
        // Неудаляемую запись не трогаем, даже если она попала в подтверждение.
        if (!link.isRemovable) return
        write { profiles.delete(link.id) }
    }

    // ── Примеры ──

    /** Только недостающие (по id) – повторное добавление не плодит дублей. */
    fun addExamples() = write {
        val existing = current.map { it.id }.toSet()
        val missing = ProfileExamples.samples()
            .filter { it.id !in existing }
        // Examples are saved one at a time and disabled. If one save fails, the rest are skipped
        // and the message below is never set.
        missing.forEach { profiles.save(it.copy(enabled = false)) }
        _state.update {
            it.copy(message = if (missing.isEmpty()) UiText.Res(R.string.profiles_examples_none)
                else UiText.Res(R.string.profiles_examples_added, listOf(missing.size)))
        }
    }

    fun dismissMessage() = _state.update { it.copy(message = null) }

    // ── Внутреннее ──

    private fun find(id: String): Profile? = current.firstOrNull { it.id == id }

    /**
     * Starts each block in its own coroutine on viewModelScope, so calls are not ordered against
     * each other.
     */
    private fun write(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                // Cancellation is passed on so that clearing the scope stops the block without
                // showing the write error. Any other exception replaces the current message.
                throw e
            } catch (e: Exception) {
                _state.update { state -> state.copy(message = UiText.Res(R.string.profiles_error_write)) }
            }
        }
    }
}
