/*
 * Hosts each transfer screen in MainActivity by replacing its content. The rules run in order:
 * folder, host install, then activity launch, so the host is in place before the activity starts.
 * setUp pairs with a DesktopStandIn by QR. runStagedTransfer stages the two sample refs and then
 * starts ConnectTransferService directly through Robolectric, so the screens observe a live
 * coordinator. A latch on the desktop's chunk handling holds one transfer mid-flight for the
 * cancel checks, and the results test follows a finished transfer through the delete consent.
 */
package com.velmevio.mobile.connect.ui

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.MainActivity
import com.velmevio.mobile.R
import com.velmevio.mobile.VelmeVioApp
import com.velmevio.mobile.connect.domain.QrCodeParser
import com.velmevio.mobile.connect.domain.models.PairedDesktop
import com.velmevio.mobile.connect.transfer.ConnectTransferService
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.ui.common.formatBytes
import com.velmevio.mobile.ui.navigation.SessionResultsLoader
import com.velmevio.mobile.ui.theme.VelmeVioTheme
import com.velmevio.stubs.AndroidHost
import com.velmevio.stubs.desktop.DesktopStandIn
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Prepare, progress (cancel asks first) and results with free space, inside MainActivity for the consent. */
@RunWith(AndroidJUnit4::class)
class TransferScreensTest {
    private val app = ApplicationProvider.getApplicationContext<VelmeVioApp>()
    @get:Rule(order = 0) val tmp = TemporaryFolder()
    /**
     * ExternalResource.before runs at order 1, so AndroidHost.install happens before the compose
     * rule launches MainActivity.
     */
    @get:Rule(order = 1) val host = object : ExternalResource() { override fun before() { AndroidHost.install(app) } }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()
    private val deps by lazy { app.container.connectDependencies }
    /**
     * Ids 1 and 2 name the same two items whose sizes bytes adds up.
     */
    private val refs = (1L..2L).map { MediaRef("external_primary", MediaKind.IMAGE, it) }.toSet()
    /**
     * The total size of the first two samples; for example, 1,000 and 2,000 bytes give 3,000,
     * which the screens display through formatBytes. It is lazy so it is read after install.
     */
    private val bytes by lazy { (0..1).sumOf { i -> app.contentResolver.openInputStream(AndroidHost.samples[i])!!.use { it.readBytes().size.toLong() } } }
    private lateinit var desktop: DesktopStandIn
    private lateinit var paired: PairedDesktop

    @Before fun setUp() = runBlocking {
        desktop = DesktopStandIn("Estúdio", tmp.newFolder().toPath())
        deps.pairingManager.pairWithQr(QrCodeParser.parse(desktop.qrPayload()).getOrThrow(), "android_test", "Pixel")
        paired = deps.pairedDesktopRepository.getPairedDesktop(desktop.desktopId())!!
    }

    @After fun tearDown() = desktop.close()

    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    // MainActivity has drawn the app already: its ComposeView takes the screen under test instead.
    private fun show(content: @Composable () -> Unit) = compose.runOnUiThread { compose.activity.setContent(content = content) }
    private fun runStagedTransfer() {
        deps.transferCoordinator.stageTransfer(paired, refs, "default")
        // Staging comes first; the service is then created and started with flags 0 and start id 1
        // directly through Robolectric, instead of through startService.
        Robolectric.buildService(ConnectTransferService::class.java).create().startCommand(0, 1)
    }

    @Test
    fun prepareShowsSelectionAndProfilesThenStartsTheService() {
        // startFlow fills selectedRefs, which Prepare receives as its selection.
        val session = ConnectSessionViewModel().apply { startFlow(refs) }
        val vm = PrepareTransferViewModel(
            desktopId = paired.desktopId,
            selectedRefs = session.selectedRefs.value,
            pairedDesktopRepository = deps.pairedDesktopRepository,
            mediaRepository = deps.repository,
            transferCoordinator = deps.transferCoordinator,
        )
        var connected = false
        show { VelmeVioTheme { PrepareTransferScreen(vm, onBack = {}, onConnect = { connected = true }) } }
        // The default profile's name appearing shows that the profiles have loaded from the
        // desktop.
        waitFor("Importação padrão")
        compose.onNodeWithText(s(R.string.connect_prepare_desktop_label, "Estúdio")).assertExists()
        compose.onNodeWithText(s(R.string.connect_prepare_media_count, 2, formatBytes(bytes))).assertExists()
        compose.onNodeWithText("Importação padrão").assertIsSelected()
        // Selecting another profile must move the selection to it.
        compose.onNodeWithText("Pastas por data").performClick().assertIsSelected()
        compose.onNodeWithText(s(R.string.connect_prepare_btn_start)).performClick()
        assertTrue(connected)
        // Start must both call onConnect and leave an intent for ConnectTransferService on the
        // shadow application.
        assertEquals(ConnectTransferService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun cancelAsksFirstThenStopsTheUploadAndTellsTheDesktop() {
        val gate = CountDownLatch(1)
        // Each chunk blocks the desktop for up to ten seconds until the gate opens, which holds
        // the transfer mid-upload so the progress can be read and cancel tapped.
        desktop.onChunk = Runnable { gate.await(10, TimeUnit.SECONDS) }
        show { VelmeVioTheme { TransferProgressScreen(deps.transferCoordinator, onSession = {}, onBack = {}) } }
        runStagedTransfer()
        // Either photo may go first; the desktop holds the first one's response until the gate opens.
        waitFor(s(R.string.connect_transfer_eta, ""))
        // IMG_2024031 is a prefix shared by both names, so "1 of 2" matches whichever photo goes
        // first.
        compose.onNodeWithText(s(R.string.connect_transfer_file_progress, 1, 2, "IMG_2024031"), substring = true).assertExists()
        compose.onNodeWithText("/ ${formatBytes(bytes)}", substring = true).assertExists()
        compose.onNodeWithText(s(R.string.connect_transfer_btn_cancel)).performClick()
        // Choosing to continue must leave the transfer uncancelled.
        compose.onNodeWithText("Continuar envio").performClick()
        assertFalse(deps.transferCoordinator.progressState.value.isCancelled)
        compose.onNodeWithText(s(R.string.connect_transfer_btn_cancel)).performClick()
        compose.onNodeWithText("Sim, cancelar").performClick()
        // The gate opens only after the cancel is confirmed, so the held chunk completes with the
        // cancel already requested.
        gate.countDown()
        compose.waitUntil(10_000) { desktop.cancelledSessions.isNotEmpty() }
        assertEquals("Cancelled", desktop.sessionState(desktop.cancelledSessions.single()))
        // A cancelled transfer still ends on the results screen's done button.
        compose.onNodeWithText(s(R.string.connect_results_btn_done)).assertExists()
    }

    @Test
    fun finishedTransferOpensResultsAndFreesSpaceAfterConsent() {
        var deleted: Set<MediaRef>? = null
        show {
            VelmeVioTheme {
                // The progress screen is shown until onSession reports an id, and the results
                // screen takes its place after that.
                var sessionId by remember { mutableStateOf<String?>(null) }
                val id = sessionId
                if (id == null) {
                    TransferProgressScreen(deps.transferCoordinator, onSession = { sessionId = it }, onBack = {})
                } else {
                    // remember keeps a single view model across recompositions.
                    val vm = remember {
                        TransferResultsViewModel(
                            sessionId = id,
                            connectDao = deps.connectDao,
                            mediaRepository = deps.repository,
                            deleter = deps.deleter,
                            desktopResultsRefresher = SessionResultsLoader(deps)::invoke,
                        )
                    }
                    // Here onBack receives the refs that were deleted, which the test captures.
                    TransferResultsScreen(vm, onBack = { deleted = it })
                }
            }
        }
        runStagedTransfer()
        // The free-space offer counts both verified files and their total size.
        waitFor(s(R.string.connect_results_free_space_body, 2, formatBytes(bytes)))
        compose.onNodeWithText(s(R.string.connect_results_verified, 2)).assertExists()
        compose.onNodeWithText(s(R.string.connect_results_failed, 0)).assertExists()
        compose.onNodeWithText(s(R.string.connect_results_btn_delete)).performClick()
        compose.onNodeWithText(s(R.string.connect_results_delete_confirm_body, 2, formatBytes(bytes))).assertExists()
        // The same label also exists on the screen, so the click is limited to the one inside the
        // dialog.
        compose.onNode(hasText(s(R.string.connect_results_btn_delete)) and hasAnyAncestor(isDialog())).performClick()
        // The consent stand-in answers on the main looper.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); deleted != null }
        assertEquals(refs, deleted)
        // After deletion, a snapshot maps every ref to null.
        assertTrue(runBlocking { deps.repository.snapshot(refs) }.values.all { it == null })
    }
}
