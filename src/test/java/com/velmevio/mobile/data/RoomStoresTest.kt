/*
 * Tests three Room-backed stores. The first is the organize history: its item state machine, how
 * items are summarised, and reconcile. The second is the profile repository: round trips and the
 * listing of unreadable rows as broken. The third is the orientation cache with its manual
 * override. The history and orientation tests use the container's dependencies over the camera
 * folder that AndroidHost installs; the profile test opens its own database with a clock fixed at
 * 1,000.
 */
package com.velmevio.mobile.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.VelmeVioApp
import com.velmevio.mobile.data.db.AppDatabase
import com.velmevio.mobile.data.db.ProfileEntity
import com.velmevio.mobile.data.profiles.ProfileDecodeResult
import com.velmevio.mobile.data.profiles.ProfileJson
import com.velmevio.mobile.data.profiles.ProfileUnreadableException
import com.velmevio.mobile.data.profiles.RoomProfileRepository
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.media.OrientationSource
import com.velmevio.mobile.domain.media.StoredOrientation
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.DestinationResult
import com.velmevio.mobile.domain.organize.FailureReason
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.MoveFailure
import com.velmevio.mobile.domain.organize.OperationStatus
import com.velmevio.mobile.domain.organize.PlanIssueKind
import com.velmevio.mobile.domain.profiles.BrokenProfile
import com.velmevio.mobile.domain.profiles.BrokenReason
import com.velmevio.mobile.domain.profiles.Condition
import com.velmevio.mobile.domain.profiles.ConditionField
import com.velmevio.mobile.domain.profiles.ConditionOperator
import com.velmevio.mobile.domain.profiles.KindValue
import com.velmevio.mobile.domain.profiles.ModelResult
import com.velmevio.mobile.domain.profiles.Profile
import com.velmevio.mobile.domain.profiles.ProfileSource
import com.velmevio.mobile.domain.profiles.Rule
import com.velmevio.mobile.domain.profiles.SearchPeriod
import com.velmevio.stubs.AndroidHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class RoomStoresTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The context is fetched as Application, so reaching the container needs this cast.
     */
    private val container get() = (app as VelmeVioApp).container
    private val camera = FolderRef.of("external_primary", "DCIM/Camera/")

    @Before fun host() { AndroidHost.install(app) }

    /**
     * The cast fails the test with a ClassCastException if the path is rejected.
     */
    private fun dest(path: String) = (Destination.of("external_primary", path) as DestinationResult.Ok).destination

    @Test
    fun operationItemsFollowTheStateMachineAndAreSummarised() = runBlocking {
        val deps = container.organizeDependencies
        val history = deps.history
        val items = deps.repository.items(camera, recursive = false)
        // The plan takes the folder's items without recursion, and name conflicts are renamed.
        val plan = deps.buildPlan.build(items, dest("Pictures/Viagem"), ConflictPolicy.RENAME)
        history.startOperation(plan)
        // Destructuring needs at least three planned items; a, b and c are the first three.
        val (a, b, c) = plan.moves.filter { it.state == ItemState.PLANNED }.map { it.ref }
        // The one skipped item carries a DESTINATION_NOT_ALLOWED issue, and that issue is later
        // stored as its reason.
        val video = plan.moves.single { it.state == ItemState.SKIPPED }
        assertEquals(PlanIssueKind.DESTINATION_NOT_ALLOWED, video.issue?.kind)
        val id = plan.id
        // a and b go through authorization and then running, in that order, before reaching a
        // terminal state.
        for (s in listOf(ItemState.AWAITING_AUTHORIZATION, ItemState.RUNNING)) {
            history.transition(id, a, s, 2, null, null)
            history.transition(id, b, s, 2, null, null)
        }
        // The completed item stores its new ref with id 100.
        history.transition(id, a, ItemState.COMPLETED, 3, null, a.copy(id = 100))
        history.transition(id, b, ItemState.FAILED, 3, MoveFailure(FailureReason.NOT_VERIFIED, "x"), null)
        // PLANNED -> RUNNING skips authorization; a terminal state has no exit outside reconcile.
        assertTrue(runCatching { history.transition(id, c, ItemState.RUNNING, 3, null, null) }.isFailure)
        history.transition(id, c, ItemState.CANCELLED, 3, null, null)
        // Once FAILED or COMPLETED, a plain transition throws.
        assertTrue(runCatching { history.transition(id, b, ItemState.COMPLETED, 4, null, null) }.isFailure)
        assertTrue(runCatching { history.transition(id, a, ItemState.RUNNING, 4, null, null) }.isFailure)

        // One item each of completed, failed, cancelled and skipped gives PARTIALLY_COMPLETED and
        // needsAttention.
        val summary = history.summaries().single()
        assertEquals(OperationStatus.PARTIALLY_COMPLETED, summary.status)
        assertEquals(listOf(1, 1, 1, 1), listOf(ItemState.COMPLETED, ItemState.FAILED, ItemState.CANCELLED, ItemState.SKIPPED).map { summary.countsByState[it] })
        // The destination is listed with a trailing slash added.
        assertEquals(listOf("Pictures/Viagem/"), summary.destinations)
        assertTrue(summary.needsAttention)
        val stored = history.items(id).associateBy { it.ref }
        assertEquals(a.copy(id = 100), stored.getValue(a).newRef)
        assertEquals(MoveFailure(FailureReason.NOT_VERIFIED, "x"), stored.getValue(b).reason)
        assertEquals(video.issue, stored.getValue(video.ref).reason)

        // Only reconcile may take b from FAILED to COMPLETED. That leaves 2 completed, and the
        // summary no longer needs attention even though cancelled and skipped items remain.
        history.reconcileTransition(id, b, ItemState.COMPLETED, 5, null, b.copy(id = 101))
        val after = history.summaries().single()
        assertEquals(2, after.countsByState[ItemState.COMPLETED])
        assertEquals(false, after.needsAttention)
    }

    @Test
    fun profilesRoundTripAndUnreadableRowsAreListedAsBroken() = runBlocking {
        val db = AppDatabase.create(app)
        // The lambda is a clock pinned at 1,000.
        val repository = RoomProfileRepository(db) { 1_000L }
        val kind = (Condition.of(ConditionField.KIND, ConditionOperator.EQUALS, listOf(KindValue(MediaKind.VIDEO))) as ModelResult.Ok).value
        val profile = Profile(
            id = "p1", name = "Viagem", description = "férias",
            sources = listOf(ProfileSource(camera, recursive = true)),
            rules = listOf(Rule("r1", "Vídeos", priority = 1, conditions = listOf(kind), destination = dest("Movies/Clipes"))),
            defaultDestination = dest("Pictures/Outras"), conflictPolicy = ConflictPolicy.SKIP,
            period = SearchPeriod.Custom(LocalDate.of(2024, 3, 10), LocalDate.of(2024, 3, 12)),
        )
        repository.save(profile)
        // The profile must come back equal both from storage and from a JSON encode and decode.
        assertEquals(profile, repository.get("p1"))
        assertEquals(ProfileDecodeResult.Ok(profile), ProfileJson.decode(ProfileJson.encode(profile)))
        // Saving replaces the name, while setEnabled changes only the flag.
        repository.save(profile.copy(name = "Férias"))
        repository.setEnabled("p1", false)
        assertEquals(profile.copy(name = "Férias", enabled = false), repository.get("p1"))

        // Relies on the encoder writing schemaVersion with no spaces around the colon, so the
        // replace bumps the version to 2.
        val future = ProfileJson.encode(profile.copy(id = "p3")).replace("\"schemaVersion\":1", "\"schemaVersion\":2")
        // Truncated JSON is expected to be reported as Corrupt.
        db.profileDao().insert(ProfileEntity("p2", "Quebrado", true, 1, "{\"schemaVersion\":1,", 1, 1))
        db.profileDao().insert(ProfileEntity("p3", "Futuro", true, 2, future, 1, 1))
        // observe lists only readable profiles; both bad rows appear through observeBroken
        // instead.
        assertEquals(listOf("p1"), repository.observe().first().map { it.id })
        val broken = repository.observeBroken().first().associateBy { it.id }
        assertTrue(broken.getValue("p2").reason is BrokenReason.Corrupt)
        assertEquals(BrokenProfile("p3", "Futuro", BrokenReason.UnsupportedVersion(2)), broken["p3"])
        // A row of an unsupported version cannot be read or deleted, and a save with version 2 is
        // rejected outright.
        assertTrue(runCatching { repository.get("p3") }.exceptionOrNull() is ProfileUnreadableException)
        assertTrue(runCatching { repository.delete("p3") }.exceptionOrNull() is ProfileUnreadableException)
        assertTrue(runCatching { repository.save(profile.copy(id = "p4", schemaVersion = 2)) }.exceptionOrNull() is IllegalArgumentException)
        // A corrupt row can still be deleted, which leaves only p3 broken.
        repository.delete("p2")
        assertEquals(listOf("p3"), repository.observeBroken().first().map { it.id })
    }

    @Test
    fun manualOrientationWinsOverCacheAndStaleRowsMiss() = runBlocking {
        val deps = container.galleryDependencies
        val store = deps.orientationStore
        val item = deps.repository.items(camera, recursive = false).first()
        assertNull(store.cached(item))
        // A saved orientation is returned as one that was read.
        store.save(item, Orientation.LANDSCAPE)
        assertEquals(StoredOrientation(Orientation.LANDSCAPE, OrientationSource.READ), store.cached(item))
        store.setOverride(item.ref, Orientation.PORTRAIT)
        val edited = item.copy(dateModifiedMs = item.dateModifiedMs + 1_000)
        // The override is keyed by the ref alone, so it still wins after the file's modification
        // time moves by a second.
        assertEquals(StoredOrientation(Orientation.PORTRAIT, OrientationSource.MANUAL), store.cached(edited))
        store.clearOverride(item.ref)
        assertEquals(StoredOrientation(Orientation.LANDSCAPE, OrientationSource.READ), store.cached(item))
        // Without the override, a cached read orientation is missed when the modification time or
        // the size differs from what was saved.
        assertNull(store.cached(edited))
        assertNull(store.cached(item.copy(sizeBytes = item.sizeBytes + 1)))
    }
}
