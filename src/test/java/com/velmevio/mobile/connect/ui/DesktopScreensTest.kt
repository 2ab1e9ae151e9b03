/*
 * Compose UI tests running under Robolectric, each backed by a DesktopStandIn in a TemporaryFolder
 * directory. Most tests build one screen and its view model from the container's connect
 * dependencies; one runs the whole MainActivity to follow real navigation from the gallery to the
 * chooser and Prepare. seed writes paired rows straight into the repository, so screens start from
 * known data without pairing. Expected texts come from the app's string resources through s.
 * waitFor idles the main looper on each poll, so work posted there runs before the tree is
 * checked.
 */
package com.velmevio.mobile.connect.ui

import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.MainActivity
import com.velmevio.mobile.R
import com.velmevio.mobile.VelmeVioApp
import com.velmevio.mobile.connect.domain.models.PairedDesktop
import com.velmevio.mobile.data.db.ConnectSessionEntity
import com.velmevio.mobile.ui.common.formatBytes
import com.velmevio.mobile.ui.settings.SettingsScreen
import com.velmevio.mobile.ui.theme.VelmeVioTheme
import com.velmevio.stubs.AndroidHost
import com.velmevio.stubs.NsdStandIn
import com.velmevio.stubs.desktop.DesktopStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Choosing, pairing, renaming and forgetting desktops; the history and the Settings card. */
@RunWith(AndroidJUnit4::class)
class DesktopScreensTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val app = ApplicationProvider.getApplicationContext<VelmeVioApp>()
    /**
     * This is lazy so the dependencies are read only after setUp has installed the host.
     */
    private val deps by lazy { app.container.connectDependencies }
    private lateinit var desktop: DesktopStandIn

    @Before fun setUp() {
        AndroidHost.install(app)
        desktop = DesktopStandIn("Estúdio", tmp.newFolder().toPath())
    }

    @After fun tearDown() = desktop.close()

    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * Polls for up to ten seconds and succeeds once any node contains the text as a substring, so
     * formatted strings can be matched by a fragment.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }
    private fun seed(vararg names: String) = runBlocking {
        names.forEachIndexed { i, name -> deps.pairedDesktopRepository.savePairedDesktop(PairedDesktop("d$i", name, "pin", listOf("10.0.0.$i:50200"), 1L + i, i.toLong())) }
    }

    private fun selectScreen(managementMode: Boolean, onPrepare: (PairedDesktop) -> Unit = {}) {
        val vm = SelectDesktopViewModel(
            pairedDesktopRepository = deps.pairedDesktopRepository,
            desktopDiscovery = deps.desktopDiscovery,
            pairingManager = deps.pairingManager,
        )
        compose.setContent { VelmeVioTheme { SelectDesktopScreen(vm, {}, onPrepare, {}, {}, managementMode) } }
    }

    @Test
    fun scannedQrPairsAndOpensPrepare() {
        var prepared: PairedDesktop? = null
        // The callback records the desktop that the chooser hands to Prepare.
        selectScreen(managementMode = false) { prepared = it }
        waitFor(s(R.string.connect_paired_empty))
        // The scanner answers the next scan with this payload, so tapping scan pairs with the test
        // desktop.
        AndroidHost.scannerText = desktop.qrPayload()
        compose.onNodeWithText(s(R.string.connect_scan_qr)).performClick()
        // The scanner stand-in answers on the main looper.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); prepared != null }
        assertEquals(desktop.desktopId() to "Estúdio", prepared!!.desktopId to prepared!!.name)
    }

    @Test
    fun afterAPairingOpenedPrepareTheChooserOpensAgainOnItsList() {
        // The full activity makes the gallery, chooser and Prepare navigate for real instead of
        // through callbacks.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun prepareShown() = compose.onAllNodes(hasText(s(R.string.connect_prepare_desktop_label, "Estúdio"))).fetchSemanticsNodes().isNotEmpty()
        fun send() = compose.onNodeWithText(s(R.string.gallery_sel_send_to_computer)).performClick()
        waitFor("Download")
        compose.onNodeWithText("Download").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("paisagem.jpg")).fetchSemanticsNodes().isNotEmpty() }
        // A long press on the image starts a selection, which is what exposes the send-to-computer
        // action.
        compose.onNodeWithContentDescription("paisagem.jpg").performTouchInput { longClick() }
        waitFor(s(R.string.gallery_sel_send_to_computer))
        send()
        waitFor(s(R.string.connect_paired_empty))
        AndroidHost.scannerText = desktop.qrPayload()
        compose.onNodeWithText(s(R.string.connect_scan_qr)).performClick()
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); prepareShown() }
        // Two back presses leave Prepare and then the chooser, returning to the selection where
        // send is offered again.
        repeat(2) { activity.onBackPressedDispatcher.onBackPressed(); compose.waitForIdle() }
        send()
        // The paired row, beside the same desktop found on the network.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(desktop.endpoint(), substring = true)).fetchSemanticsNodes().size == 2 }
        // Left Paired, the manager made every new chooser jump to Prepare again.
        runCatching { compose.waitUntil(2_000) { shadowOf(Looper.getMainLooper()).idle(); prepareShown() } }
        assertFalse(prepareShown())
        // The chooser itself must still be on screen.
        compose.onNodeWithText(s(R.string.connect_select_desktop_title)).assertExists()
    }

    @Test
    fun discoveredDesktopPairsByIpAfterAWrongCode() {
        selectScreen(managementMode = true)
        // The probe taps the discovered endpoint, checks that it filled the address field, fetches
        // the certificate and waits for the fingerprint step. It is repeated because a failed code
        // returns to the list.
        fun probe() {
            compose.onNodeWithText(desktop.endpoint()).performClick()
            compose.onNode(hasSetTextAction() and hasText(desktop.endpoint())).assertExists()
            compose.onNodeWithText(s(R.string.connect_pairing_probe_cert)).performClick()
            waitFor(s(R.string.connect_pairing_fingerprint_title))
        }
        probe()
        // A code the desktop did not issue; the resulting warning dialog must be dismissed, and no
        // row may exist afterwards.
        compose.onNode(hasSetTextAction() and hasText(s(R.string.connect_pairing_code_label))).performTextReplacement("ZZZZ-ZZZZ")
        compose.onNodeWithText(s(R.string.connect_pairing_btn_confirm)).performClick()
        waitFor("Aviso")
        compose.onNodeWithText("OK").performClick()
        assertNull(runBlocking { deps.pairedDesktopRepository.getPairedDesktop(desktop.desktopId()) })
        probe()
        // The real short code, lowercased, has to be accepted.
        compose.onNode(hasSetTextAction() and hasText(s(R.string.connect_pairing_code_label))).performTextReplacement(desktop.shortCode().lowercase())
        compose.onNodeWithText(s(R.string.connect_pairing_btn_confirm)).performClick()
        waitFor(s(R.string.deeplink_paired_message, "Computador em ${desktop.endpoint()}"))
        // Online status shows because the same desktop is also found by discovery.
        waitFor(s(R.string.connect_paired_status_online))
    }

    @Test
    fun managedCardRenamesIgnoringBlankAndForgetsAfterConfirm() {
        seed("Escritório")
        selectScreen(managementMode = true)
        // A seeded desktop that is absent from the network shows as not found, which also signals
        // that the card has rendered.
        waitFor(s(R.string.connect_paired_status_not_found))
        compose.onNodeWithContentDescription(s(R.string.connect_paired_rename)).performClick()
        // Saving a name made only of spaces must keep the old name.
        compose.onNode(hasSetTextAction()).performTextReplacement("   ")
        compose.onNodeWithText(s(R.string.connect_paired_rename_save)).performClick()
        compose.onNodeWithText("Escritório").assertExists()
        compose.onNodeWithContentDescription(s(R.string.connect_paired_rename)).performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Notebook")
        compose.onNodeWithText(s(R.string.connect_paired_rename_save)).performClick()
        waitFor("Notebook")
        compose.onNodeWithContentDescription(s(R.string.connect_paired_forget)).performClick()
        // The confirmation names the desktop by its new name, so the rename is already stored.
        compose.onNodeWithText(s(R.string.connect_paired_remove_confirm_body, "Notebook")).assertExists()
        compose.onNodeWithText(s(R.string.connect_paired_remove)).performClick()
        waitFor(s(R.string.connect_paired_empty))
    }

    @Test
    fun pairedDesktopsScreenRenamesAndForgets() {
        seed("Escritório")
        compose.setContent { VelmeVioTheme { PairedDesktopsScreen(deps.pairedDesktopRepository, onBack = {}) } }
        waitFor(s(R.string.connect_paired_last_access_never))
        compose.onNodeWithContentDescription(s(R.string.connect_paired_rename)).performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Notebook")
        compose.onNodeWithText(s(R.string.connect_paired_rename_save)).performClick()
        waitFor("Notebook")
        compose.onNodeWithContentDescription(s(R.string.connect_paired_remove)).performClick()
        // Cancelling the confirmation must keep the row.
        compose.onNodeWithText(s(R.string.connect_paired_remove_confirm_cancel)).performClick()
        compose.onNodeWithText("Notebook").assertExists()
        compose.onNodeWithContentDescription(s(R.string.connect_paired_remove)).performClick()
        compose.onNodeWithText(s(R.string.connect_paired_remove)).performClick()
        waitFor(s(R.string.connect_paired_empty))
    }

    @Test
    fun historyListsNewestFirstAndOpensASession() {
        runBlocking {
            // Both sessions belong to d0. "old" has 1 file of 10 bytes and "new" has 3 files of
            // 3,072 bytes; the later numeric fields differ between the two, and "new" is expected
            // on top.
            deps.connectDao.insertSession(ConnectSessionEntity("old", "d0", "default", "Completed", 1, 10, 1_000, 1_000))
            deps.connectDao.insertSession(ConnectSessionEntity("new", "d0", "default", "Completed", 3, 3_072, 2_000_000_000_000, 0))
        }
        var opened: String? = null
        compose.setContent { VelmeVioTheme { WifiHistoryScreen(deps.connectDao, onBack = {}, onSession = { opened = it }) } }
        val newest = s(R.string.connect_prepare_media_count, 3, formatBytes(3_072))
        waitFor(newest)
        // A smaller y in root coordinates means the node sits higher on screen.
        fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y
        assertTrue(top(newest) < top(s(R.string.connect_prepare_media_count, 1, formatBytes(10))))
        compose.onNodeWithText(newest).performClick()
        assertEquals("new", opened)
    }

    @Test
    fun settingsCardSummarisesDesktopsAndOpensManagement() {
        var opened = false
        val vm = ConnectHomeViewModel(pairedDesktopRepository = deps.pairedDesktopRepository, desktopDiscovery = deps.desktopDiscovery)
        compose.setContent { VelmeVioTheme { SettingsScreen(vm, onOpenConnect = { opened = true }, onAbout = {}, onTrash = {}) } }
        // Seeding only after the content is set shows that the card follows repository changes
        // rather than reading them once.
        waitFor(s(R.string.connect_home_summary_none))
        seed("Escritório", "Sala")
        // With two rows, the summary names Sala and adds "one more" for the other.
        waitFor("${s(R.string.connect_home_summary_paired, "Sala")} ${s(R.string.connect_home_summary_more, 1)}")
        // The TXT id d1 matches Sala's seeded id, which is what lets the card report Sala online.
        NsdStandIn.register("Sala", 50200, mapOf("id" to "d1", "name" to "Sala"))
        waitFor(s(R.string.connect_home_summary_online, "Sala"))
        // Tapping the card title must call onOpenConnect.
        compose.onNodeWithText(s(R.string.connect_settings_title)).performClick()
        assertTrue(opened)
    }
}
