package com.velmevio.mobile.data.location

import com.velmevio.mobile.data.db.MediaLocationDao
import com.velmevio.mobile.data.db.MediaLocationEntity
import com.velmevio.mobile.data.media.OrientationLoader
import com.velmevio.mobile.domain.location.GeoPoint
import com.velmevio.mobile.domain.location.GeoReading
import com.velmevio.mobile.domain.location.LocationRules
import com.velmevio.mobile.domain.media.LocationStatus
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaLocation
import com.velmevio.mobile.domain.media.MediaLocationSource
import com.velmevio.mobile.domain.media.MediaRef
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** The version of the stored media-location encoding. */
const val MEDIA_LOCATION_VERSION = 1

/**
 * Resolves and caches the location of media items.
 *
 * - Work runs on [dispatcher] with at most [MAX_CONCURRENT] items resolved at
 *   once.
 * - Results that are safe to keep ([LocationRules.isCacheable], "no location
 *   data", unreadable files) are cached so they are not read again. Everything
 *   else is resolved again next time.
 * - A cache row is only trusted while `dateModifiedMs`, size and
 *   [readerVersion] all still match the row, so an edited file or a new reader
 *   version invalidates it.
 * - [GeocoderBreaker] turns a run of [GeocoderUnavailableException]s into one
 *   unavailable state instead of calling an unreachable provider once per file.
 * - Consent gates only the *network*; on-device metadata reads always run when
 *   asked for.
 */
class RoomMediaLocationSource(
    private val dao: MediaLocationDao,
    private val reader: GeoMetadataReader,
    private val geocoder: ReverseGeocoder,
    private val consent: LocationConsentStore,
    private val dispatcher: CoroutineDispatcher = OrientationLoader.defaultDispatcher(),
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val readerVersion: Int = MEDIA_LOCATION_VERSION,
) : MediaLocationSource {

    private val permits = Semaphore(MAX_CONCURRENT)
    private val breaker = GeocoderBreaker(MAX_CONSECUTIVE_FAILURES)

    override suspend fun known(items: Collection<MediaItem>): Map<MediaRef, MediaLocation> {
        val out = HashMap<MediaRef, MediaLocation>(items.size)
        val byVolumeAndKind = items.groupBy { it.ref.volume to it.ref.kind }
        for ((key, group) in byVolumeAndKind) {
            // Keeps each query's id list bounded. For example, 1000 items with one volume and kind
            // become queries of 400, 400 and 200 ids.
            for (chunk in group.chunked(QUERY_CHUNK)) {
                val rows = dao.findAll(key.first, key.second, chunk.map { it.ref.id })
                    .associateBy { it.mediaId }
                for (item in chunk) {
                    val row = rows[item.ref.id] ?: continue
                    if (!row.isCurrent(item)) continue
                    // A row that fromCache cannot turn into a location counts as unknown, so the
                    // item is resolved again.
                    LocationRules.fromCache(row.status, row.stateCode, row.countryCode)
                        ?.let { out[item.ref] = it }
                }
            }
        }
        return out
    }

    override fun resolveMissing(
        items: List<MediaItem>,
        priority: Collection<MediaRef>,
    ): Flow<Pair<MediaRef, MediaLocation>> = channelFlow {
        // Each pass gives a geocoder that tripped the breaker in an earlier pass a fresh chance.
        breaker.reset()
        val priorityRefs = priority.toHashSet()
        // Keeps only the first item for a repeated ref, so each file is resolved and emitted once.
        val unique = items.distinctBy { it.ref }
        // Items with a current cache row are not emitted by this flow.
        val alreadyKnown = known(unique).keys
        val missing = unique.filter { it.ref !in alreadyKnown }
            .sortedBy { if (it.ref in priorityRefs) 0 else 1 }
        for (item in missing) {
            launch(dispatcher) {
                // The permit covers only the resolve and the cache write. send() runs after it is
                // released, so a slow collector never holds one of the MAX_CONCURRENT slots.
                val location = permits.withPermit {
                    resolveAndStore(item)
                }
                send(item.ref to location)
            }
        }
    }

    suspend fun invalidate(refs: Collection<MediaRef>) {
        refs.groupBy { it.volume to it.kind }.forEach { (key, group) ->
            group.chunked(QUERY_CHUNK).forEach { chunk ->
                dao.delete(key.first, key.second, chunk.map { it.id })
            }
        }
        // Give a geocoder that had tripped the breaker a fresh chance.
        breaker.reset()
    }

    private suspend fun resolveAndStore(item: MediaItem): MediaLocation {
        val outcome = try {
            resolve(item)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            // One odd file must not take the whole worklist down.
            Outcome(MediaLocation(LocationStatus.UNREADABLE), cacheable = false)
        }
        try {
            store(item, outcome)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (storeFailure: Exception) {
            // A failed cache write costs one future re-read, nothing more.
        }
        return outcome.location
    }

    private suspend fun resolve(item: MediaItem): Outcome = when (val reading = reader.read(item)) {
        GeoReading.NoData -> Outcome(MediaLocation(LocationStatus.NO_LOCATION_DATA), cacheable = true)
        // Caching this is fine because the row is only current while date, size and reader version
        // match, so a changed file is read again.
        GeoReading.Unreadable -> Outcome(MediaLocation(LocationStatus.UNREADABLE), cacheable = true)
        // We were not allowed to look, so there is nothing to remember.
        GeoReading.AccessDenied -> Outcome(MediaLocation(LocationStatus.UNREADABLE), cacheable = false)
        is GeoReading.Point -> geocode(reading.point)
    }

    private suspend fun geocode(point: GeoPoint): Outcome {
        // Reading the position needs no consent; sending it to the network
        // geocoder does.
        if (!consent.isNetworkGeocodingAllowed()) {
            return Outcome(MediaLocation(LocationStatus.CONSENT_OFF), cacheable = false)
        }
        // Once open, no call reaches the geocoder, so succeed() cannot run. Only reset(), at the
        // start of the next resolveMissing pass or from invalidate(), closes the breaker again.
        if (breaker.isOpen) {
            return Outcome(MediaLocation(LocationStatus.GEOCODER_UNAVAILABLE), cacheable = false)
        }
        val answer = try {
            geocoder.reverse(point)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (unavailable: GeocoderUnavailableException) {
            // Two workers can both pass the isOpen check and then fail, pushing the count past the
            // limit. isOpen compares with >=, so it still reads as open.
            breaker.fail()
            return Outcome(MediaLocation(LocationStatus.GEOCODER_UNAVAILABLE), cacheable = false)
        } catch (failure: Exception) {
            // Other errors neither add to nor clear the breaker count, and they are not cached, so
            // the item is tried again next time.
            return Outcome(MediaLocation(LocationStatus.FAILED), cacheable = false)
        }
        // A success clears the count, so only consecutive failures open the breaker. With a limit
        // of 3, the sequence fail, fail, succeed, fail leaves it closed.
        breaker.succeed()
        val location = LocationRules.classify(answer)
        return Outcome(location, LocationRules.isCacheable(location.status))
    }

    private suspend fun store(item: MediaItem, outcome: Outcome) {
        val ref = item.ref
        if (!outcome.cacheable) {
            // Make sure no previous entry survives for a result we refuse to
            // trust (for example after consent was turned off).
            dao.delete(ref.volume, ref.kind, listOf(ref.id))
            return
        }
        dao.upsert(
            listOf(
                MediaLocationEntity(
                    volume = ref.volume,
                    kind = ref.kind,
                    mediaId = ref.id,
                    dateModifiedMs = item.dateModifiedMs,
                    sizeBytes = item.sizeBytes,
                    status = outcome.location.status,
                    stateCode = outcome.location.stateCode,
                    countryCode = outcome.location.countryCode,
                    readerVersion = readerVersion,
                    updatedAtMs = clock(),
                ),
            ),
        )
    }

    private fun MediaLocationEntity.isCurrent(item: MediaItem): Boolean =
        dateModifiedMs == item.dateModifiedMs &&
            sizeBytes == item.sizeBytes &&
            readerVersion == this@RoomMediaLocationSource.readerVersion

    private data class Outcome(val location: MediaLocation, val cacheable: Boolean)

    /**
     * Counts consecutive availability failures. After [limit] of them the
     * geocoder stops being called.
     */
    class GeocoderBreaker(private val limit: Int) {
        private val failures = AtomicInteger(0)
        val isOpen: Boolean get() = failures.get() >= limit
        fun fail() { failures.incrementAndGet() }
        fun succeed() { failures.set(0) }
        fun reset() { failures.set(0) }
    }

    companion object {
        /** Parallel workers. */
        const val MAX_CONCURRENT = 2

        /** Consecutive unavailable answers before the geocoder is skipped. */
        const val MAX_CONSECUTIVE_FAILURES = 3

        /** Ids per DAO query. */
        const val QUERY_CHUNK = 400
    }
}
