package com.velmevio.mobile.domain

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.VelmeVioApp
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.DestinationResult
import com.velmevio.mobile.domain.organize.ExecutionResult
import com.velmevio.mobile.domain.organize.FailureReason
import com.velmevio.mobile.domain.organize.ItemResult
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.domain.organize.MoveFailure
import com.velmevio.mobile.domain.organize.OperationStatus
import com.velmevio.mobile.domain.organize.PlanIssueKind
import com.velmevio.mobile.domain.profiles.Condition
import com.velmevio.mobile.domain.profiles.ConditionField
import com.velmevio.mobile.domain.profiles.ConditionOperator
import com.velmevio.mobile.domain.profiles.ConditionValue
import com.velmevio.mobile.domain.profiles.GroupOrigin
import com.velmevio.mobile.domain.profiles.KindValue
import com.velmevio.mobile.domain.profiles.ModelResult
import com.velmevio.mobile.domain.profiles.OrientationValue
import com.velmevio.mobile.domain.profiles.Profile
import com.velmevio.mobile.domain.profiles.ProfilePlanResult
import com.velmevio.mobile.domain.profiles.ProfileSource
import com.velmevio.mobile.domain.profiles.Rule
import com.velmevio.mobile.domain.profiles.SearchPeriod
import com.velmevio.stubs.AndroidHost
import com.velmevio.stubs.MediaStoreStandIn
import com.velmevio.stubs.SampleMedia
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.time.LocalDate
import java.util.TimeZone

@RunWith(AndroidJUnit4::class)
class PlanningTest {
    /**
     * The cast in container needs this application to be a VelmeVioApp, so the test build must run
     * with that application class.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, not a stored value, so each use reads the container of the application as it is at
     * that moment.
     */
    private val container get() = (app as VelmeVioApp).container
    /**
     * Captured when the test instance is built, before host() changes the default, so restore()
     * can put the machine's zone back.
     */
    private val zone = TimeZone.getDefault()
    private lateinit var store: MediaStoreStandIn

    @Before fun host() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        store = AndroidHost.install(app)
    }

    @After fun restore() = TimeZone.setDefault(zone)

    /**
     * The cast makes a rejected path fail the test with a ClassCastException instead of passing a
     * null onward.
     */
    private fun dest(path: String) = (Destination.of("external_primary", path) as DestinationResult.Ok).destination
    private fun folder(path: String) = FolderRef.of("external_primary", path)
    /**
     * Builds a one-value EQUALS condition and unwraps it with the same cast, so an invalid
     * condition fails here.
     */
    private fun cond(field: ConditionField, value: ConditionValue) =
        (Condition.of(field, ConditionOperator.EQUALS, listOf(value)) as ModelResult.Ok).value

    @Test
    fun nameClashIsRenamedOrSkippedByPolicy() = runBlocking {
        // A second file whose name differs from a camera photo's only in case.
        SampleMedia.add(app, store, SampleMedia.Sample("Download/", "img_20240310_091500.jpg", 32, 24, null, 1710507700))
        // The repository and plan builder come from the container, so the plan is built exactly as
        // the app builds it.
        val deps = container.organizeDependencies
        // recursive = false reads only Download/ itself, which holds the added file and
        // paisagem.jpg.
        val items = deps.repository.items(folder("Download/"), recursive = false)
        val camera = dest("DCIM/Camera")

        // associateBy keys the moves by display name; a repeated name would overwrite an earlier
        // move, but these names are distinct.
        val renamed = deps.buildPlan.build(items, camera, ConflictPolicy.RENAME).moves.associateBy { it.snapshot.displayName }
        // Under RENAME, the name that clashes except for case gets " (1)" before its extension, so
        // the match with the camera file ignores case.
        assertEquals("img_20240310_091500 (1).jpg", renamed.getValue("img_20240310_091500.jpg").targetName)
        assertEquals("paisagem.jpg", renamed.getValue("paisagem.jpg").targetName)
        // Renaming still counts as planned: every move ends in the single state PLANNED.
        assertEquals(setOf(ItemState.PLANNED), renamed.values.map { it.state }.toSet())

        val skipped = deps.buildPlan.build(items, camera, ConflictPolicy.SKIP).moves.associateBy { it.snapshot.displayName }
        // Under SKIP the clash is kept in the plan as a SKIPPED move that carries an issue,
        // instead of being dropped.
        val clash = skipped.getValue("img_20240310_091500.jpg")
        assertEquals(ItemState.SKIPPED, clash.state)
        assertEquals(PlanIssueKind.NAME_CONFLICT_SKIPPED, clash.issue?.kind)
        assertEquals(ItemState.PLANNED, skipped.getValue("paisagem.jpg").state)
    }

    @Test
    fun profileRulesClassifyByKindOrientationAndPeriod() = runBlocking {
        // Two sources, a video rule at priority 1, a portrait rule at priority 2, a default
        // destination and a three-day custom period.
        val profile = Profile(
            id = "p1", name = "Viagem",
            sources = listOf(ProfileSource(folder("DCIM/Camera/")), ProfileSource(folder("Pictures/WhatsApp/"))),
            rules = listOf(
                Rule("videos", priority = 1, conditions = listOf(cond(ConditionField.KIND, KindValue(MediaKind.VIDEO))), destination = dest("Movies/Clipes")),
                Rule("retratos", priority = 2, conditions = listOf(cond(ConditionField.ORIENTATION, OrientationValue(Orientation.PORTRAIT))), destination = dest("Pictures/Retratos")),
            ),
            defaultDestination = dest("Pictures/Outras"),
            period = SearchPeriod.Custom(LocalDate.of(2024, 3, 10), LocalDate.of(2024, 3, 12)),
        )
        // The cast to Ready fails the test if the profile is refused for any reason.
        val plan = (container.profileDependencies.buildPlan.build(profile) as ProfilePlanResult.Ready).plan
        // Three source items fall outside the custom period and are only counted; they don't
        // appear among the moves.
        assertEquals(3, plan.outsidePeriod)
        // The third photo is stored landscape but its EXIF turns it to portrait; the second has no
        // orientation tag, so its orientation is UNKNOWN and it falls to the default.
        assertEquals(
            mapOf(
                "IMG_20240310_091500.jpg" to "Pictures/Outras/",
                "IMG_20240311_143000.jpg" to "Pictures/Outras/",
                "IMG_20240312_180500.jpg" to "Pictures/Retratos/",
                "VID_20240312_120000.mp4" to "Movies/Clipes/",
            ),
            plan.operation.moves.associate { it.snapshot.displayName to it.target.relativePath },
        )
        // The groups are expected in rule priority order, with the default group last.
        assertEquals(
            listOf(GroupOrigin.ByRule("videos"), GroupOrigin.ByRule("retratos"), GroupOrigin.Default),
            plan.groups.map { it.origin },
        )
        // Each pair is videos to images for one group: the videos rule gets one video, the
        // portrait rule one image, and the default the two remaining images.
        assertEquals(listOf(1 to 0, 0 to 1, 0 to 2), plan.groups.map { it.videos to it.images })
        // The three lists are joined into one, so a single empty check covers blocked items, items
        // with no rule and conflicts.
        assertEquals(emptyList<Any>(), plan.blocked + plan.noRule + plan.conflicts)
    }

    /**
     * No runBlocking here: ExecutionResult is built and read without any suspend call.
     */
    @Test
    fun anUnverifiedFailureLeavesTheExecutionNeedingVerification() {
        // Each item is an image ref; a given failure reason is wrapped in a MoveFailure with the
        // message "x", and no failure gives a null failure.
        fun item(id: Long, state: ItemState, failure: FailureReason? = null) =
            ItemResult(MediaRef("external_primary", MediaKind.IMAGE, id), state, failure?.let { MoveFailure(it, "x") }, null)
        val moved = item(1, ItemState.COMPLETED)
        // With one item completed and the other failed as NOT_VERIFIED, the whole execution is
        // expected to need verification.
        val unverified = ExecutionResult("op", listOf(moved, item(2, ItemState.FAILED, FailureReason.NOT_VERIFIED)), false)
        assertEquals(OperationStatus.NEEDS_VERIFICATION, unverified.status)
        // The same pair with a REJECTED failure is expected to be partially completed instead.
        val refused = ExecutionResult("op", listOf(moved, item(2, ItemState.FAILED, FailureReason.REJECTED)), false)
        assertEquals(OperationStatus.PARTIALLY_COMPLETED, refused.status)
    }
}
