package com.velmevio.mobile.ui.organize

import android.app.Application
import android.content.ContentUris
import android.content.ContentValues
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.MainActivity
import com.velmevio.mobile.R
import com.velmevio.mobile.VelmeVioApp
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.DestinationResult
import com.velmevio.mobile.domain.organize.DestinationRules
import com.velmevio.mobile.domain.organize.ItemState
import com.velmevio.mobile.ui.theme.VelmeVioTheme
import com.velmevio.stubs.AndroidHost
import com.velmevio.stubs.MediaStoreStandIn
import com.velmevio.stubs.SampleMedia
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The organize jobs on the MediaStore and consent stand-ins: each screen inside VelmeVioTheme in MainActivity (which
 * registers the consent launcher), its view models built as the organize graph builds them.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
class OrganizeFlowTest {
    /**
     * An empty rule: the content comes from the activity that show starts. The qualifier gives the
     * screen 2000dp of height, and tap never scrolls.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set in setUp from AndroidHost.install and read by clash() and the file checks.
     */
    private lateinit var store: MediaStoreStandIn
    private val deps by lazy { (app as VelmeVioApp).container.organizeDependencies }
    /**
     * JUnit builds a new instance for each test, so each test gets its own session and gate.
     */
    private val session = OrganizeSessionViewModel()
    private val camera1 = "IMG_20240310_091500.jpg"
    private val camera2 = "IMG_20240311_143000.jpg"

    @Before fun setUp() { store = AndroidHost.install(app) }

    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * n is one-based over the sample URIs. The kind comes from the URI's second path segment and
     * the id from its last segment.
     */
    private fun ref(n: Int) = AndroidHost.samples[n - 1].let {
        MediaRef("external_primary", if (it.pathSegments[1] == "video") MediaKind.VIDEO else MediaKind.IMAGE, ContentUris.parseId(it))
    }
    /** The organize graph's shared flow (rememberOrganizeFlow), with the destination step's result when [path] is given. */
    private fun flow(vararg refs: MediaRef, path: String? = null) =
        OrganizeFlowViewModel(repository = deps.repository, selection = refs.toSet()).apply { path?.let { setDestination(dest(it)) } }
    private fun dest(path: String) = (Destination.of("external_primary", path) as DestinationResult.Ok).destination
    /** A same-named photo already in Pictures/WhatsApp/. */
    private fun clash() = SampleMedia.add(app, store, SampleMedia.Sample("Pictures/WhatsApp/", camera1, 32, 24, null, 1710000000))
    private fun show(content: @Composable () -> Unit) = Robolectric.buildActivity(MainActivity::class.java).create()
        .also { it.get().setContent { VelmeVioTheme(content) } }.start().resume().visible()
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Unlike waitFor, tap neither waits nor scrolls; it clicks the last node that has the text.
     */
    private fun tap(text: String) = compose.onAllNodesWithText(text).onLast().performClick()
    /** Confirms the preview of camera1 and camera2 into Pictures/WhatsApp/, then shows its execution as the graph builds it. */
    private fun execute(onHistory: () -> Unit = {}, onRetry: () -> Unit = {}) = flow(ref(1), ref(2), path = "Pictures/WhatsApp").also { flow ->
        val preview = PreviewViewModel(flow = flow, buildPlan = deps.buildPlan)
        // Idles the main looper until the preview can be confirmed, so the plan has been built.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); preview.state.value.canConfirm }
        // confirm() is expected to return true; the execution below runs on the plan it commits.
        assertTrue(preview.confirm())
        // Lazy, so the model is built the first time the composable content reads it.
        val model by lazy { ExecutionViewModel(source = flow, execute = deps.execute, gate = session.gate, history = deps.history) }
        show { ExecutionScreen(viewModel = model, onHistory = onHistory, onBackToGallery = {}, onRetry = onRetry) }
    }

    @Test
    fun destinationStepOffersFoldersChecksTypedPathAndCreatesFolder() {
        // Ref 99 has no sample behind it and is expected to be reported as missing. ref(4) is the
        // video.
        val flow = flow(ref(1), ref(4), MediaRef("external_primary", MediaKind.IMAGE, 99))
        val model = DestinationViewModel(flow = flow, repository = deps.repository, rules = DestinationRules())
        var completed = 0
        show { DestinationScreen(viewModel = model, onComplete = { completed++ }, onBack = {}) }
        waitFor("WhatsApp", substring = true)
        waitFor(s(R.string.organize_selection_missing, 1))
        waitFor(s(R.string.destination_reason_no_videos))
        // The harmless mistake: a typed path outside the allowed folders is refused and Continue stays off.
        compose.onNode(hasSetTextAction()).performTextReplacement("Music/Viagem")
        // The typed path under Music is refused with a message that names the selection's videos.
        waitFor(s(R.string.organize_kind_videos), substring = true)
        compose.onNodeWithText(s(R.string.destination_select)).assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement("DCIM/Viagem")
        waitFor(s(R.string.organize_dest_valid, "DCIM/Viagem/"))
        compose.onNodeWithText(s(R.string.destination_select)).assertIsEnabled()
        // A valid typed path enables the select button but sets nothing on the flow until a
        // destination is confirmed.
        assertNull(flow.state.value.destination)
        // A new folder under the picked one, its name checked, with the skip policy.
        tap("Download")
        tap(s(R.string.organize_policy_skip))
        tap(s(R.string.destination_new_folder))
        // The folder name field is the last text field; a name with a slash is refused.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("a/b")
        waitFor(s(R.string.destination_new_folder_name_invalid))
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("Viagem")
        tap(s(R.string.destination_new_folder_create))
        // Creating the folder completes the step once, which onComplete counts.
        compose.waitUntil { completed == 1 }
        assertEquals(dest("Download/Viagem"), flow.state.value.destination)
        assertEquals(ConflictPolicy.SKIP, flow.state.value.policy)
    }

    @Test
    fun previewListsTargetsRebuildsOnExclusionAndConfirmsWithoutWriting() {
        clash()
        val flow = flow(ref(1), ref(2), ref(5), path = "Pictures/WhatsApp")
        var started = 0
        show { PreviewScreen(viewModel = PreviewViewModel(flow = flow, buildPlan = deps.buildPlan), onBack = {}, onStart = { started++ }) }
        // Confirm offers two of the three: camera1 renamed, camera2 as it is, and ref(5) skipped.
        waitFor(s(R.string.organize_preview_confirm, 2))
        compose.onNodeWithText(s(R.string.organize_preview_row_renamed, camera1, "IMG_20240310_091500 (1).jpg")).assertExists()
        compose.onNodeWithText(s(R.string.organize_preview_count_renamed, 1)).assertExists()
        // ref(5) is skipped with the issue that its source is the same as its target.
        compose.onNodeWithText(s(R.string.organize_preview_skipped_line, 1, s(R.string.organize_issue_same_as_target))).assertExists()
        // Rows go by name: WA0001, then camera1, then camera2; leaving camera2 out rebuilds the plan.
        compose.onAllNodes(isToggleable())[2].performClick()
        waitFor(s(R.string.organize_preview_confirm, 1))
        compose.onNodeWithText(s(R.string.organize_preview_count_excluded, 1)).assertExists()
        compose.onNodeWithText(s(R.string.organize_preview_row_excluded)).assertExists()
        tap(s(R.string.organize_preview_confirm, 1))
        assertEquals(1, started)
        // Only the items left in the plan are committed as confirmed, so camera2 is missing from
        // the set.
        assertEquals(setOf(ref(1)), flow.committed()?.confirmed)
        // Confirming the preview writes nothing: camera1 is still in DCIM/Camera/.
        assertTrue(store.fileOf("DCIM/Camera/", camera1).exists())
    }

    @Test
    fun executionMovesWithConsentRenamesOnClashAndRecordsEachItem() {
        clash()
        var history = 0
        val flow = execute(onHistory = { history++ })
        waitFor(s(R.string.result_title_all_done))
        // With the clash present, camera1 arrives under its renamed name while the earlier photo
        // stays in place.
        assertTrue(store.fileOf("Pictures/WhatsApp/", "IMG_20240310_091500 (1).jpg").exists())
        assertTrue(store.fileOf("Pictures/WhatsApp/", camera1).exists())
        assertTrue(store.fileOf("Pictures/WhatsApp/", camera2).exists())
        assertFalse(store.fileOf("DCIM/Camera/", camera1).exists())
        // History keeps one entry for each moved item, both completed, under the committed plan's
        // id.
        val items = runBlocking { deps.history.items(flow.committed()!!.plan.id) }
        assertEquals(listOf(ItemState.COMPLETED, ItemState.COMPLETED), items.map { it.state })
        // The gate is released once the execution ends.
        assertFalse(session.gate.isActive)
        tap(s(R.string.result_view_history))
        assertEquals(1, history)
    }

    @Test
    fun refusedConsentLeavesEveryFileAndOffersRetryWithFreshPlan() {
        AndroidHost.refuseConsent = true
        var retried = 0
        val flow = execute(onRetry = { retried++ })
        waitFor(s(R.string.result_title_auth_cancelled))
        // A refused consent leaves both sources where they were and puts nothing in the target
        // folder.
        assertTrue(store.fileOf("DCIM/Camera/", camera1).exists() && store.fileOf("DCIM/Camera/", camera2).exists())
        assertFalse(store.fileOf("Pictures/WhatsApp/", camera1).exists())
        tap(s(R.string.result_retry))
        assertEquals(1, retried)
        // Retrying clears the committed plan and moves the flow to generation 1, so the next
        // preview builds a fresh plan.
        assertNull(flow.committed())
        assertEquals(1, flow.state.value.generation)
    }

    @Test
    fun historyVerifiesPendingWithoutMovingAgainAndRefusesWhileAnotherRuns() {
        // An operation left waiting: camera1 reached the destination before the app stopped, camera2 did not.
        runBlocking {
            // Refs without a snapshot are dropped, and a plan into Pictures/Viagem is built and
            // recorded.
            val items = deps.repository.snapshot(listOf(ref(1), ref(2))).values.filterNotNull()
            val plan = deps.buildPlan.build(items, dest("Pictures/Viagem"), ConflictPolicy.RENAME)
            deps.history.startOperation(plan)
            // Each move is recorded as awaiting authorization, the state it would be in if the app
            // had stopped while waiting for consent.
            plan.moves.forEach { deps.history.transition(plan.id, it.ref, ItemState.AWAITING_AUTHORIZATION, plan.createdAtMs, null, null) }
        }
        // Moves the first sample's row into the destination directly, so camera1 looks as if it
        // had arrived.
        app.contentResolver.update(AndroidHost.samples[0], ContentValues().apply { put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Viagem/") }, null, null)
        show { HistoryScreen(model = HistoryViewModel(deps.history, deps.reconcile, session.gate), onBack = {}) }
        waitFor(s(R.string.history_attention))
        compose.onNodeWithText(s(R.string.history_day_today, ""), substring = true).assertExists()
        tap(s(R.string.history_attention))
        waitFor(s(R.string.history_item_row, camera1, "Pictures/Viagem/$camera1"))
        // Before verification, both items show as awaiting.
        assertEquals(2, compose.onAllNodesWithText(s(R.string.exec_state_awaiting)).fetchSemanticsNodes().size)
        tap(s(R.string.history_verify))
        // The report is checked with the arguments 2, 1, 1 and 0. Afterwards camera1 is completed
        // and camera2 failed.
        waitFor(s(R.string.history_report, 2, 1, 1, 0))
        waitFor(s(R.string.exec_state_failed))
        compose.onNodeWithText(s(R.string.exec_state_completed)).assertExists()
        assertTrue(store.fileOf("DCIM/Camera/", camera2).exists())
        // Verification moves nothing: camera2 is still in DCIM/Camera/ and absent from
        // Pictures/Viagem/.
        assertFalse(store.fileOf("Pictures/Viagem/", camera2).exists())
        // Another operation holds the gate: a second verify is refused with its message.
        assertTrue(session.gate.tryEnter())
        tap(s(R.string.history_verify))
        waitFor(s(R.string.history_blocked))
    }
}
