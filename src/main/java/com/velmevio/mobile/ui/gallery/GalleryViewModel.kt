package com.velmevio.mobile.ui.gallery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevio.mobile.data.location.LocationConsentStore
import com.velmevio.mobile.data.location.LocationDetailState
import com.velmevio.mobile.data.location.MediaLocationDetailResolver
import com.velmevio.mobile.data.media.VideoMetadataExtractor
import com.velmevio.mobile.data.media.mediaItemUri
import com.velmevio.mobile.domain.media.DateRangeSelection
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.GroupingMode
import com.velmevio.mobile.domain.media.LocationStatus
import com.velmevio.mobile.domain.media.MediaFilter
import com.velmevio.mobile.domain.media.MediaGroup
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaLocation
import com.velmevio.mobile.domain.media.MediaLocationSource
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.MediaRepository
import com.velmevio.mobile.domain.media.MediaStoragePath
import com.velmevio.mobile.domain.media.MediaTrasher
import com.velmevio.mobile.domain.media.OrientationSource
import com.velmevio.mobile.domain.media.TrashOutcome
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.media.OrientationStore
import com.velmevio.mobile.domain.media.SelectionState
import com.velmevio.mobile.domain.media.SortField
import com.velmevio.mobile.domain.media.SortOrder
import com.velmevio.mobile.domain.media.StoredOrientation
import com.velmevio.mobile.domain.media.applyFilter
import com.velmevio.mobile.domain.media.groupMedia
import com.velmevio.mobile.domain.media.usesLocation
import java.time.ZoneId
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Owns one folder's view state: the loaded items, the filter, sort order,
 * selection and the viewer. Filtering/sorting and the selection rules are the
 * pure domain functions; this ViewModel only fetches, caches and transforms.
 */
class GalleryViewModel(
    private val folder: FolderRef,
    private val repository: MediaRepository,
    private val orientations: OrientationLoading,
    private val orientationStore: OrientationStore,
    private val organized: OrganizedMediaSource,
    private val clock: () -> Long = { System.currentTimeMillis() },
    internal val zone: ZoneId = ZoneId.systemDefault(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val locations: MediaLocationSource? = null,
    private val trasher: MediaTrasher? = null,
    private val locationConsent: LocationConsentStore? = null,
    private val videoExtractor: VideoMetadataExtractor? = null,
    /** Turns an item's location into place names. */
    private val locationDetailResolver: MediaLocationDetailResolver? = null,
) : ViewModel() {

    /** Whether file removal is offered at all. */
    val trashAvailable: Boolean get() = trasher != null

    /** Whether online place-name resolution can be turned on from here. */
    val consentAvailable: Boolean get() = locationConsent != null

    private var correctionOpen = false
    private var detailsJob: Job? = null
    private var includeSubfolders = false
    private var itemsVersion = 0
    private var loadFailed = false
    private var loadJob: Job? = null
    private var locationsJob: Job? = null
    private var notice: GalleryNotice? = null
    private var orderCacheKey: Pair<Int, SortOrder>? = null
    private var overrideJob: Job? = null

    /** A trash result waiting for the next load to show it. */
    private var pendingTrashNotice: GalleryNotice? = null
    private var publishJob: Job? = null

    /**
     * Monotonic publish identity. Only the newest computation may write state, so
     * a slower earlier publish can never overwrite a newer one (out-of-order UI
     * updates) — regardless of which job reaches its write first.
     */
    private var publishVersion = 0
    private var readDirty = false
    private var readJob: Job? = null
    private var readWindow: Job? = null
    private var restartLocatingOnPublish = false

    /** Set when the next publish should restart the background orientation reads. */
    private var restartReadsOnPublish = false
    private var undatedCache = 0
    private var viewingRef: MediaRef? = null

    private val _state = MutableStateFlow(GalleryUiState(folder))
    val state: StateFlow<GalleryUiState> = _state.asStateFlow()

    /** Everything known about the folder; the O(N) scans read from here. */
    private var items: List<MediaItem> = emptyList()

    /**
     * Persisted orientations resolved so far, shared with the background reads.
     * A [ConcurrentHashMap] because workers insert while the view reads a copy.
     */
    private val resolved = ConcurrentHashMap<MediaRef, StoredOrientation>()

    private var organizedRefs: Set<MediaRef> = emptySet()

    /** Selected files no longer in the scan, with their last known metadata. */
    private var outOfScope: Map<MediaRef, MediaItem> = emptyMap()

    private var filter = GalleryFilterState()
    private var order = SortOrder()
    private var selection = SelectionState()
    private var loading = true

    /** Refs currently visible — select-all and invert cover these. */
    private var visibleRefs: List<MediaRef> = emptyList()

    private var groupingMode = GroupingMode.NONE

    /** Collapsed group keys, so collapsing survives publishes. */
    private var collapsed: Set<String> = emptySet()

    /** Location facts resolved so far. Shared with the background locate reads. */
    internal val resolvedLocations = ConcurrentHashMap<MediaRef, MediaLocation>()

    private val computeLock = Mutex()

    /** Items sorted under [orderCacheKey]: the items version and the sort order. */
    private var orderCache: List<MediaItem> = emptyList()
    private var extensionsVersion = -1
    private var extensionsCache: List<String> = emptyList()

    init {
        refresh()
        viewModelScope.launch {
            // Each change calls refresh(), which cancels the load in progress and starts a new
            // one.
            repository.changes().conflate().collect {
                refresh()
            }
        }
    }

    private val _trashing = MutableStateFlow(false)
    val trashing: StateFlow<Boolean> = _trashing.asStateFlow()

    private val _networkGeocoding = MutableStateFlow(false)
    val networkGeocodingAllowed: StateFlow<Boolean> = _networkGeocoding.asStateFlow()

    init {
        locationConsent?.let { store ->
            viewModelScope.launch { observeNetworkGeocoding(store) }
        }
    }

    /** Keeps the network-geocoding toggle in step with the consent store. */
    private suspend fun observeNetworkGeocoding(store: LocationConsentStore) {
        // Suspends until the flow ends or is cancelled; each value overwrites the toggle.
        store
            .observeNetworkGeocoding()
            .collect { enabled -> _networkGeocoding.value = enabled }
    }

    private val detailsCache = ConcurrentHashMap<MediaRef, MediaDetailsUiState>()
    private val _detailsState = MutableStateFlow<MediaDetailsUiState?>(null)
    val detailsState: StateFlow<MediaDetailsUiState?> = _detailsState.asStateFlow()
    private var undatedVersion = -1

    fun setNetworkGeocoding(allowed: Boolean) {
        viewModelScope.launch { storeNetworkGeocoding(allowed) }
    }

    private suspend fun storeNetworkGeocoding(allowed: Boolean) {
        val store = locationConsent ?: return
        // Stores the choice and, when turned on, reloads the gallery (SetNetworkGeocoding.kt).
        setNetworkGeocoding(store, allowed)
        // The local flag follows only after the store write returns.
        _networkGeocoding.value = allowed
    }

    /** Moves the current selection to the trash; ignored while one is running. */
    fun trashSelected() {
        val trasher = trasher ?: return
        // The refs are copied now, so the selection changing during the trash does not alter what
        // is removed.
        val refs = selection.selected.toSet()
        // The _trashing flag blocks a second run until the first finishes. An empty selection is
        // ignored.
        if (refs.isEmpty() || _trashing.value) return
        _trashing.value = true
        viewModelScope.launch { trashSelected(trasher, refs) }
    }

    /** Envia [targets] para a lixeira da origem e anuncia o resultado. */
    private suspend fun trashSelected(
        trasher: MediaTrasher,
        targets: Set<MediaRef>,
    ) {
        val outcome = try {
            trasher.trash(targets)
        } catch (cancellation: CancellationException) {
            // Cancelamento cooperativo não pode ser convertido em erro.
            throw cancellation
        } catch (error: Exception) {
            // Any other exception becomes Failed; a null message falls back to fixed text.
            TrashOutcome.Failed(error.message ?: "erro")
        } finally {
            // Runs on success, failure and cancellation, so the trashing flag never stays set.
            _trashing.value = false
        }
        // Trashed reports the refs the trasher returned, which may differ from targets.
        pendingTrashNotice = when (outcome) {
            is TrashOutcome.Trashed -> GalleryNotice.Trashed(outcome.refs.size)
            is TrashOutcome.Denied -> GalleryNotice.TrashDenied
            is TrashOutcome.Failed -> GalleryNotice.TrashFailed(outcome.message)
        }
        // Refletir a lixeira imediatamente.
        refresh()
    }

    fun refresh() {
        // Every refresh reloads the folder, so any background job from the
        // previous load is stale — cancelling here prevents a duplicate read.
        loadJob?.cancel()
        loadJob = viewModelScope.launch { load() }
    }

    /** One off-main pass: the listing, its stored orientations, the organized refs and known locations. */
    private suspend fun fetchScope(): LoadedScope = withContext(ioDispatcher) {
        val fetched = repository.items(folder, includeSubfolders)
        val known = orientations.known(fetched)
        val organizedSet = organized.organizedRefs()
        LoadedScope(
            items = fetched,
            known = known,
            organized = organizedSet,
            locationsKnown = knownLocations(fetched),
        )
    }

    /** Locations already stored for [loaded]; a failing source yields none. */
    private suspend fun knownLocations(loaded: List<MediaItem>): Map<MediaRef, MediaLocation> {
        val locations = locations ?: return emptyMap()
        return try {
            locations.known(loaded)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private class LoadedScope(
        val items: List<MediaItem>,
        val known: Map<MediaRef, StoredOrientation>,
        val organized: Set<MediaRef>,
        val locationsKnown: Map<MediaRef, MediaLocation>,
    )

    /**
     * Showing cached orientations immediately is what makes a reopened huge
     * folder feel instant — only the never-read tail is read, in the background.
     */
    private suspend fun load() {
        readJob?.cancel()
        readJob = null
        loading = true
        loadFailed = false
        /**
         * This publishes the loading flag first, so the UI shows progress while the listing is
         * fetched. The previous items stay in place until the new ones arrive.
         */
        publish()

        val scope = try {
            fetchScope()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // On failure, items and the orientation/location maps are left as they were. The
            // gallery keeps showing the last good listing, flagged as failed.
            loading = false
            loadFailed = true
            // A trash notice must not die with the listing that followed it.
            pendingTrashNotice?.let {
                notice = it
                pendingTrashNotice = null
            }
            publish()
            return
        }

        // If the change was external and some selected files are really gone,
        // say so instead of failing silently later.
        val loadedRefs = scope.items.mapTo(HashSet(scope.items.size)) { it.ref }
        // Anything the scan no longer finds is either gone or outside the
        // current scope. Both matter to a selection: moving subfolders must not
        // leave sizes, a hidden count and "something disappeared" behind.
        val missing = selection.selected.filter { it !in loadedRefs }
        // One batched read for the lot.
        val (vanished, outOfScopeSnapshot) = resolveMissing(missing)
        // Forgetting them means the command and the counters agree.
        if (vanished.isNotEmpty()) {
            // Only refs confirmed gone are dropped. Refs that are merely outside the scope stay
            // selected and are carried as out-of-scope items.
            selection = SelectionState(selection.selected - vanished)
            notice = GalleryNotice.SelectionPruned(vanished.size)
        }

        // A pending trash notice takes precedence over the pruned-selection one.
        pendingTrashNotice?.let {
            notice = it
            pendingTrashNotice = null
        }

        items = scope.items
        // Bumped only when the list itself changes — the compute-time caches
        // below are keyed off it. A re-grouping or re-sorting does not move it.
        itemsVersion++
        resolved.clear()
        resolved.putAll(scope.known)
        resolvedLocations.clear()
        resolvedLocations.putAll(scope.locationsKnown)
        organizedRefs = scope.organized
        outOfScope = outOfScopeSnapshot
        loading = false
        // Eligibility belongs to the new list, so the set is refilled from it.
        restartReadsOnPublish = true
        restartLocatingOnPublish = true
        publish()
    }

    /**
     * Looks the missing selected refs up in one batched query: those not found
     * are gone, the rest are kept as out-of-scope items.
     */
    private suspend fun resolveMissing(
        missing: List<MediaRef>,
    ): Pair<Set<MediaRef>, Map<MediaRef, MediaItem>> {
        // Nothing missing means no query at all.
        if (missing.isEmpty()) return emptySet<MediaRef>() to emptyMap()
        val snapshot = try {
            withContext(ioDispatcher) { repository.snapshot(missing) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A broken provider must not empty the selection: keep what we
            // already know about it.
            return emptySet<MediaRef>() to outOfScope.filterKeys { it in missing }
        }
        // A ref missing from the snapshot is gone. One that is present is kept with the snapshot's
        // metadata.
        val gone = missing.filterTo(HashSet()) {
            snapshot[it] == null
        }
        val available = missing.mapNotNull { ref ->
            snapshot[ref]?.let { ref to it }
        }.toMap()
        return gone to available
    }

    private fun startReading(priority: List<MediaRef>) {
        // The previous read job is cancelled even when no candidates remain, so an outdated queue
        // never keeps writing into [resolved].
        readJob?.cancel()
        readJob = null
        // Only items whose orientation is still unknown.
        val candidates =
            items.filter { effectiveOrientation(it) == null }
        if (candidates.isEmpty()) return
        readJob = viewModelScope.launch {
            orientations.readMissing(candidates, priority).onEach { read ->
                applyRead(read)
            }.collect(ReadCollector)
        }
    }

    /** Aplica uma leitura sem sobrescrever uma correção manual. */
    private fun applyRead(read: OrientationRead) {
        // Missing or non-manual entries are replaced; a manual correction is never overwritten.
        if (resolved[read.ref]?.source != OrientationSource.MANUAL) {
            resolved[read.ref] = read.stored
        }
        onReadApplied()
    }

    private fun startLocating(priority: List<MediaRef>) {
        val locations = locations ?: return
        // When the grouping does not use locations, this returns before touching any running
        // locate job.
        if (!groupingMode.usesLocation()) return
        locationsJob?.cancel()
        locationsJob = null
        val candidates = items.filter { !resolvedLocations.containsKey(it.ref) }
        if (candidates.isEmpty()) return
        locationsJob = viewModelScope.launch {
            startLocating(locations, candidates, priority)
        }
    }

    /** Alimenta o mapa de localizações com o que a origem resolve para os itens sem localização. */
    private suspend fun startLocating(
        source: MediaLocationSource,
        missing: List<MediaItem>,
        priority: List<MediaRef>,
    ) {
        // Suspends until the source's flow ends; cancelling the caller stops locating.
        source.resolveMissing(missing, priority)
            .onEach { (ref, location) ->
                resolvedLocations[ref] = location
                // Notifies after every location, so the view updates as each one arrives.
                onReadApplied()
            }
            .collect()
    }

    /**
     * Coalesces read results: while they keep arriving, the state is published
     * at most once per [READ_EVENT_MS].
     */
    private fun onReadApplied() {
        // Coalesced, never dropped: a result that lands mid-window still has to
        // be shown, just not yet. The posted pass re-checks the flag instead of
        // replaying how many refs arrived.
        readDirty = true
        // Inside an open window, a result only marks the state dirty. The first result after a
        // quiet period publishes at once. For example, results at 0, 100 and 200 ms give a publish
        // at 0 and one at 250; the window ends at 500 with nothing pending.
        if (readWindow?.isActive == true) return
        readDirty = false
        publish()
        readWindow = viewModelScope.launch {
            // The window runs on after its own drain: reads keep arriving one by
            // one for seconds on a big folder, and resetting it on every arrival
            // would mean nothing moved until the work had stopped entirely.
            delay(READ_EVENT_MS)
            // Each pass clears the flag before publishing, so results arriving during the delay
            // set it again and keep the loop going.
            while (readDirty) {
                readDirty = false
                publish()
                delay(READ_EVENT_MS)
            }
        }
    }

    private companion object {
        /** Badge/list refresh cadence for the background read. */
        const val READ_EVENT_MS = 250L

        /** How many of the visible refs the background reads take first. */
        const val VISIBLE_BUDGET = 200
    }

    fun toggleKind(kind: MediaKind) {
        updateFilter { it.copy(kinds = it.kinds.toggled(kind)) }
    }

    /**
     * Narrows to exactly these kinds. The editor works on a draft, so it has to
     * report its result as a set rather than replay its toggles one by one — a
     * single update also recomputes the list once instead of twice.
     */
    fun setKinds(kinds: Set<MediaKind>) {
        updateFilter { it.copy(kinds = kinds) }
    }

    fun toggleOrientation(orientation: Orientation) {
        updateFilter { it.copy(orientations = it.orientations.toggled(orientation)) }
    }

    fun toggleExtension(extension: String) {
        updateFilter { it.copy(extensions = it.extensions.toggled(extension)) }
    }

    fun setDatePreset(preset: DatePreset) {
        updateFilter {
            it.copy(
                date = preset,
                customRange = if (preset == DatePreset.CUSTOM) it.customRange else DateRangeSelection(),
            )
        }
    }

    /**
     * A half-entered range must never reach the filter: an inverted interval
     * matches nothing and says nothing.
     */
    fun setCustomRange(range: DateRangeSelection) {
        // An invalid range is dropped without any state change.
        if (!range.isValid) return
        updateFilter { it.copy(date = DatePreset.CUSTOM, customRange = range) }
    }

    fun setSizeBand(band: SizeBand) {
        updateFilter { it.copy(size = band) }
    }

    fun setOnlyUnorganized(enabled: Boolean) {
        updateFilter { it.copy(onlyUnorganized = enabled) }
    }

    fun clearFilters() {
        updateFilter { GalleryFilterState() }
    }

    fun clearOrientations() {
        updateFilter { it.copy(orientations = emptySet()) }
    }

    fun clearExtensions() {
        updateFilter { it.copy(extensions = emptySet()) }
    }

    /**
     * Applies a whole draft at once: the sheet edits filter and order together,
     * and they must become visible as one. Returns false rather than touching
     * anything when the draft cannot be applied — the sheet shows why.
     */
    fun applyDraft(draft: GalleryFilterState, includeSubfolders: Boolean, order: SortOrder): Boolean {
        // Nothing is assigned before this check, so a rejected draft leaves filter and order
        // untouched.
        if (draft.customRangeError != null) return false
        filter = draft
        this.order = order
        // One re-read, however many axes moved.
        reprioritizeReads()
        // A scope change reloads, and that load publishes the draft. Otherwise a plain publish
        // shows it.
        if (includeSubfolders != this.includeSubfolders) {
            this.includeSubfolders = includeSubfolders
            refresh()
        } else {
            publish()
        }
        return true
    }

    /**
     * What the footer shows while the sheet is open: the same view the
     * gallery itself would end up on, built against the draft instead.
     */
    suspend fun countMatching(draft: GalleryFilterState): Int {
        val input = snapshotInput()
        return withContext(computeDispatcher) {
            // This does not take computeLock and never touches the compute-time caches. It filters
            // the raw, unsorted items, which is enough because only the count is used.
            val effective = input.items.map { effectiveItem(it, input.resolved) }
            buildGalleryView(
                effective,
                draft.toMediaFilter(input.nowMs, zone),
                input.order,
                input.organized,
                input.selection,
                input.outOfScope,
            ).visible.size
        }
    }

    fun setSortField(field: SortField) {
        order = order.copy(field = field)
        // A new order puts new images first — that is exactly what a read queue
        // keyed on who is visible needs to know.
        reprioritizeReads()
        publish()
    }

    fun toggleSortDirection() {
        order = order.copy(descending = !order.descending)
        reprioritizeReads()
        publish()
    }

    fun setIncludeSubfolders(enabled: Boolean) {
        if (enabled == includeSubfolders) return
        includeSubfolders = enabled
        refresh()
    }

    private fun updateFilter(transform: (GalleryFilterState) -> GalleryFilterState) {
        filter = transform(filter)
        reprioritizeReads()
        publish()
    }

    /**
     * With an orientation filter active, a filter/order change moves which files
     * are visible, and the read queue is prioritized from them — flag a re-read,
     * or what turns up first is wherever the queue currently points instead of
     * where the user is looking.
     */
    private fun reprioritizeReads() {
        // The flag is only raised here. It takes effect on the next publish.
        if (filter.orientations.isNotEmpty()) restartReadsOnPublish = true
    }

    fun onItemTap(ref: MediaRef) {
        // While anything is selected, a tap toggles selection instead of opening the viewer.
        if (selection.count > 0) {
            toggle(ref)
        } else {
            openViewer(ref)
        }
    }

    fun onItemLongPress(ref: MediaRef) {
        toggle(ref)
    }

    /** Selects every visible member of a group. */
    fun selectGroup(key: String) {
        val refs = groupRefs(key) ?: return
        selection = selection.selectVisible(refs)
        publish()
    }

    /** Deselects every visible member of a group. */
    fun deselectGroup(key: String) {
        val refs = groupRefs(key) ?: return
        selection = SelectionState(selection.selected - refs.toSet())
        publish()
    }

    // These are the members of the last published state, that is, only the group's visible items.
    private fun groupRefs(key: String): List<MediaRef>? =
        _state.value.groups.firstOrNull { it.key == key }?.items?.map { it.ref }

    fun selectAllVisible() {
        selection = selection.selectVisible(visibleRefs)
        publish()
    }

    fun invertVisible() {
        selection = selection.invert(visibleRefs)
        publish()
    }

    fun clearSelection() {
        selection = selection.clear()
        publish()
    }

    private fun toggle(ref: MediaRef) {
        selection = selection.toggle(ref)
        publish()
    }

    /**
     * A grouping that needs locations starts locating in the background,
     * visible items first, unless a locate job is already running.
     */
    fun setGroupingMode(mode: GroupingMode) {
        if (mode == groupingMode) return
        groupingMode = mode
        // A locate job that is already running is left alone, keeping its current priority.
        if (mode.usesLocation() && locationsJob?.isActive != true) {
            startLocating(visibleRefs.take(VISIBLE_BUDGET))
        }
        publish()
    }

    fun toggleGroupCollapsed(key: String) {
        collapsed = if (key in collapsed) collapsed - key else collapsed + key
        publish()
    }

    /** A selected title stays reachable — expand the group it sits in. */
    fun ensureGroupExpandedFor(ref: MediaRef) {
        // Collapsed keys are matched against the groups of the last published state.
        val group = _state.value.groups.firstOrNull { group ->
            group.items.any { it.ref == ref }
        } ?: return
        if (group.key in collapsed) {
            collapsed = collapsed - group.key
            publish()
        }
    }

    fun openViewer(ref: MediaRef) {
        viewingRef = ref
        publish()
    }

    fun closeViewer() {
        viewingRef = null
        closeDetails()
        publish()
    }

    /**
     * Opens the info page at once — from the cache, or with the known path —
     * then fills in fresh metadata and location in the background.
     */
    fun openDetails(item: MediaItem) {
        val immediatePath = MediaStoragePath.formatDisplayPath(item)
        val cached = detailsCache[item.ref]
        // The cached page is shown as-is until the refresh below replaces it. With no cache, the
        // page shows the known path and a loading state.
        _detailsState.value = cached ?: MediaDetailsUiState(item, isFreshLoading = true, displayPath = immediatePath)
        detailsJob?.cancel()
        // Cancelling first means a slower lookup for an earlier item cannot overwrite the page of
        // a later one.
        detailsJob = viewModelScope.launch(ioDispatcher) {
            try {
                // The current row, if the file still exists; otherwise the gallery's copy.
                val fresh = repository.snapshot(listOf(item.ref))[item.ref]
                val missing = fresh == null
                val current = fresh ?: item
                // If the file no longer exists, the path is the one computed from the gallery's copy.
                val path = if (missing) immediatePath else MediaStoragePath.formatDisplayPath(current)
                // Only videos with an extractor are read again. Other items keep whatever metadata the
                // cached page had, which may be null.
                val metadata = if (current.ref.kind != MediaKind.VIDEO || videoExtractor == null) {
                    cached?.videoMetadata
                } else {
                    videoExtractor.extract(mediaItemUri(current.ref))
                }
                val rawLocation = locations?.known(listOf(current))?.get(current.ref)
                // Falls back to the raw location when no resolver answers.
                val detailState = locationDetailResolver?.resolve(current, rawLocation)
                    ?: rawLocation?.let { LocationDetailState.Identified(it) }
                    ?: LocationDetailState.Unidentified
                // Written on the main thread, where a cancelled job no longer runs this block; the
                // coordinates choice is read there too, so a toggle made meanwhile is kept.
                withContext(Dispatchers.Main) {
                    val rebuilt = MediaDetailsUiState(
                        item,
                        fresh,
                        false,
                        missing,
                        path,
                        metadata,
                        detailState,
                        detailsCache[item.ref]?.showCoordinates ?: false,
                    )
                    detailsCache[item.ref] = rebuilt
                    _detailsState.value = rebuilt
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (expected: Exception) {
                // A failed lookup keeps the page already shown and ends its loading state.
                withContext(Dispatchers.Main) {
                    _detailsState.value = _detailsState.value?.copy(isFreshLoading = false)
                }
            }
        }
    }

    fun closeDetails() {
        detailsJob?.cancel()
        _detailsState.value = null
    }

    /** Switches the info page between place and raw-coordinate presentation. */
    fun toggleShowCoordinates() {
        val current = _detailsState.value ?: return
        val toggled = current.copy(showCoordinates = !current.showCoordinates)
        detailsCache[current.item.ref] = toggled
        _detailsState.value = toggled
    }

    /** Turns network use on and reloads the open info page. */
    fun enableLocationConsentForDetails() {
        viewModelScope.launch {
            storeNetworkGeocoding(true)
            // The page is rebuilt from its current item so the lookup runs again, after the consent
            // write has returned.
            _detailsState.value?.item?.let(::openDetails)
        }
    }

    fun openCorrection() {
        if (selection.count == 0) return
        correctionOpen = true
        publish()
    }

    fun dismissCorrection() {
        correctionOpen = false
        publish()
    }

    fun applyManualOrientation(orientation: Orientation) {
        // The selection is captured at call time. The queued write applies to these refs even if
        // the selection changes before it runs.
        val selected = selection.selected.toList()
        if (selected.isEmpty()) return
        // Queued, never run concurrently: a later set must not finish before (and
        // overwrite) an earlier one when the earlier one is slow.
        queueOverride { applyManualOrientation(selected, orientation) }
    }

    /** Applies [orientation] to [targets] as a manual override. */
    private suspend fun applyManualOrientation(
        targets: List<MediaRef>,
        orientation: Orientation,
    ) {
        var applied = 0
        var failed = 0
        for (ref in targets) {
            try {
                withContext(ioDispatcher) {
                    orientationStore.setOverride(ref, orientation)
                }
                // Cached only after the store write succeeds, so a failed item keeps its previous
                // value.
                resolved[ref] = StoredOrientation(orientation, OrientationSource.MANUAL)
                applied++
            } catch (cancelled: CancellationException) {
                // Rethrown so cancellation ends the loop instead of counting as a failure.
                throw cancelled
            } catch (expected: Exception) {
                failed++
            }
        }
        correctionOpen = false
        // Any failure replaces the success notice, which then reports only the failed count.
        notice =
            if (failed == 0) {
                GalleryNotice.OverrideApplied(applied)
            } else {
                GalleryNotice.OverrideFailed(failed)
            }
        publish()
    }

    fun clearManualOrientation() {
        val selected = selection.selected.toList()
        if (selected.isEmpty()) return
        queueOverride { clearManualOrientation(selected) }
    }

    /** Removes the manual correction for [targets], restoring each item's known orientation. */
    private suspend fun clearManualOrientation(targets: List<MediaRef>) {
        var failed = 0
        val succeeded = ArrayList<MediaRef>(targets.size)
        for (ref in targets) {
            try {
                withContext(ioDispatcher) {
                    orientationStore.clearOverride(ref)
                }
                succeeded += ref
            } catch (cancelled: CancellationException) {
                // Rethrown so cancellation ends the loop instead of counting as a failure.
                throw cancelled
            } catch (expected: Exception) {
                failed++
            }
        }
        // Skips the detection pass when no override was cleared.
        if (succeeded.isNotEmpty()) {
            val affected = succeeded.toSet()
            val clearedItems = items.filter { it.ref in affected }
            // One detection call covers every cleared item rather than one per item.
            val detected = try {
                withContext(ioDispatcher) { orientations.known(clearedItems) }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (expected: Exception) {
                emptyMap<MediaRef, StoredOrientation>()
            }
            for (ref in succeeded) {
                // Removed first, so an item with no detected orientation keeps no cached entry.
                resolved.remove(ref)
                detected[ref]?.let { resolved[ref] = it }
            }
        }
        correctionOpen = false
        notice =
            if (failed == 0) {
                GalleryNotice.OverrideCleared(succeeded.size)
            } else {
                GalleryNotice.OverrideFailed(failed)
            }
        // Removed refs become unknown again, so they qualify for reading once more: force the
        // reads to restart on the next publish.
        restartReadsOnPublish = true
        publish()
    }

    /** Runs [block] after the previously queued override has finished. */
    private fun queueOverride(block: suspend () -> Unit) {
        val previous = overrideJob
        overrideJob = viewModelScope.launch {
            // Each override waits for the one before it to complete, whether it finished or
            // failed, so the store sees the sets in call order.
            previous?.join()
            block()
        }
    }

    fun dismissNotice() {
        notice = null
        publish()
    }

    private fun effectiveOrientation(item: MediaItem): Orientation? =
        resolved[item.ref]?.orientation ?: item.orientation

    private fun snapshotInput(): ViewInput = ViewInput(
        items,
        itemsVersion,
        resolved.toMap(),
        groupingMode,
        collapsed,
        if (groupingMode.usesLocation()) resolvedLocations.toMap() else emptyMap(),
        organizedRefs,
        outOfScope,
        includeSubfolders,
        filter,
        order,
        selection,
        viewingRef,
        correctionOpen,
        notice,
        loading,
        loadFailed,
        clock(),
    )

    // The input is snapshotted here, before the launch, so later changes to the fields cannot leak
    // into this computation. The version is taken at the same moment, which ties each result to
    // the state it was built from.
    private fun publish() {
        val input = snapshotInput()
        val version = ++publishVersion
        publishJob?.cancel()
        publishJob = viewModelScope.launch {
            // Computations run one at a time because compute() writes the order, undated and
            // extension caches from the compute dispatcher. Two overlapping runs would race on
            // those fields.
            val result = computeLock.withLock {
                withContext(computeDispatcher) { compute(input) }
            }
            // A cancelled job can still finish its compute, so this check, not the cancel, decides
            // who writes. If three publishes are made in a row, only the one holding version 3
            // updates the state or restarts reads.
            if (version != publishVersion) return@launch
            visibleRefs = result.visibleRefs
            _state.value = result.state
            // The restart flags are cleared only by a publish that actually wrote. The reads are
            // then prioritised from the refs that publish made visible, not from an older list.
            if (restartReadsOnPublish) {
                restartReadsOnPublish = false
                startReading(result.visibleRefs.take(VISIBLE_BUDGET))
            }
            if (restartLocatingOnPublish) {
                restartLocatingOnPublish = false
                startLocating(result.visibleRefs.take(VISIBLE_BUDGET))
            }
        }
    }

    internal fun compute(input: ViewInput): ViewResult {
        val ordered = orderedItems(input)
        val extensions = availableExtensions(input)
        // Orientation is resolved per publish and is never part of the cached order. Background
        // reads change [resolved] without bumping itemsVersion, so baking them into the cache
        // would leave it stale.
        val effective = ordered.map { effectiveItem(it, input.resolved) }
        val view = buildGalleryView(
            effective,
            input.filter.toMediaFilter(input.nowMs, zone),
            input.order,
            input.organized,
            input.selection,
            input.outOfScope,
        )
        val groups = groupsOf(view, input)
        val collapsed = input.collapsed
        // Items and selected items hidden inside collapsed groups.
        val collapsedCount = groups.filter { it.key in collapsed }.sumOf { it.count }
        val collapsedSelected = groups.filter { it.key in collapsed }.sumOf { group ->
            group.items.count { input.selection.selected.contains(it.ref) }
        }
        // The viewer resolves against all effective items, not just the visible ones, so filtering
        // does not close it.
        val viewing = input.viewingRef?.let { ref -> effective.firstOrNull { it.ref == ref } }
        val state = GalleryUiState(
            folder,
            input.loading,
            input.loadFailed,
            input.items.size,
            input.includeSubfolders,
            input.filter,
            input.order,
            extensions,
            undatedCount(input),
            view.visible,
            view.candidateCount,
            view.readCount,
            input.selection.selected,
            view.hiddenSelectedCount,
            view.selectedBytes,
            viewing,
            input.correctionOpen,
            input.notice,
            input.selection.count > 0,
            input.groupingMode,
            groups,
            input.collapsed,
            collapsedCount,
            collapsedSelected,
        )
        return ViewResult(state, view.visible.map { it.ref })
    }

    private fun groupsOf(view: GalleryView, input: ViewInput): List<MediaGroup> {
        if (input.groupingMode == GroupingMode.NONE) return emptyList()
        // Without a location source nothing will ever be located.
        val fallback = if (locations == null) {
            MediaLocation(LocationStatus.NO_LOCATION_DATA)
        } else {
            MediaLocation.PENDING
        }
        return groupMedia(view.visible, input.groupingMode, input.locations, zone, fallback)
    }

    private fun orderedItems(input: ViewInput): List<MediaItem> {
        // The cache holds the items sorted with an empty filter, keyed by items version and order.
        // With key (3, order), every publish reuses it until a load bumps the version to 4 or the
        // order changes.
        val key = input.itemsVersion to input.order
        if (orderCacheKey != key) {
            orderCache = applyFilter(input.items, MediaFilter(), input.order, emptySet()).items
            orderCacheKey = key
        }
        return orderCache
    }

    private fun undatedCount(input: ViewInput): Int {
        // undatedVersion starts at -1 and itemsVersion at 0, so the first compute always fills the
        // cache.
        if (undatedVersion != input.itemsVersion) {
            undatedCache = input.items.count { !it.hasValidDate }
            undatedVersion = input.itemsVersion
        }
        return undatedCache
    }

    private fun availableExtensions(input: ViewInput): List<String> {
        if (extensionsVersion != input.itemsVersion) {
            // Empty extensions are dropped, and the result is distinct and sorted for a stable
            // chip order.
            extensionsCache = input.items.asSequence()
                .map { it.extension }
                .filter { it.isNotEmpty() }
                .distinct()
                .sorted()
                .toList()
            extensionsVersion = input.itemsVersion
        }
        return extensionsCache
    }

    private fun <T> Set<T>.toggled(value: T): Set<T> =
        if (contains(value)) this - value else this + value
}

const val READ_PRIORITY_SIZE = 200

const val READ_PUBLISH_INTERVAL_MS = 250L

/** The item with its resolved orientation applied, or the item itself when none is resolved. */
internal fun effectiveItem(item: MediaItem, resolved: Map<MediaRef, StoredOrientation>): MediaItem {
    val orientation = resolved[item.ref] ?: return item
    // Orientation and source are replaced together, so the item never pairs a stored orientation
    // with its original source.
    return item.copy(orientation = orientation.orientation, orientationSource = orientation.source)
}
