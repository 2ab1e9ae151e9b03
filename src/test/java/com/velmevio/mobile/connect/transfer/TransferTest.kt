/*
 * Drives uploads from the transfer coordinator to a freshly paired DesktopStandIn and checks both
 * sides: the bytes the desktop received, and the session and file rows in the connect DAO. setUp
 * pairs by QR before each test, so paired holds the stored row that every upload targets. upload
 * stages a selection first and then executes it, returning the session id on success. The cases
 * are a full two-file upload, a resume from a half-preloaded file, and a cancel part way through
 * two files or during the only file.
 */
package com.velmevio.mobile.connect.transfer

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.VelmeVioApp
import com.velmevio.mobile.connect.domain.QrCodeParser
import com.velmevio.mobile.connect.domain.models.PairedDesktop
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.stubs.AndroidHost
import com.velmevio.stubs.desktop.DesktopStandIn
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TransferTest {
    private val app = ApplicationProvider.getApplicationContext<VelmeVioApp>()
    private val container get() = app.container
    private val coordinator get() = container.transferCoordinator
    private val dao get() = container.connectDependencies.connectDao
    private lateinit var desktop: DesktopStandIn
    private lateinit var paired: PairedDesktop
    /**
     * These are expected to be the names the desktop stores for the first two sample items, index
     * for index with bytes(i).
     */
    private val names = listOf("IMG_20240310_091500.jpg", "IMG_20240311_143000.jpg")

    @Before
    fun setUp() = runBlocking {
        AndroidHost.install(app)
        desktop = DesktopStandIn("Estúdio", Files.createTempDirectory("desk"))
        container.pairingManager.pairWithQr(QrCodeParser.parse(desktop.qrPayload()).getOrThrow(), "android_test", "Pixel")
        paired = container.pairedDesktopRepository.getPairedDesktop(desktop.desktopId())!!
    }

    @After
    fun tearDown() = desktop.close()

    /**
     * Reads the full content of the sample at that index through the content resolver; !! fails
     * the test if the sample cannot be opened.
     */
    private fun bytes(index: Int) = app.contentResolver.openInputStream(AndroidHost.samples[index])!!.use { it.readBytes() }

    private fun upload(count: Int): Result<String> = runBlocking {
        // Builds refs with ids 1 through count on external_primary. For example, count 2 gives ids
        // 1 and 2, which are staged under the "default" profile.
        coordinator.stageTransfer(paired, (1L..count).map { MediaRef("external_primary", MediaKind.IMAGE, it) }.toSet(), "default")
        coordinator.executeStagedTransfer()
    }

    @Test
    fun uploadOfTwoFilesEndsCompletedAndVerified() = runBlocking {
        val sessionId = upload(2).getOrThrow()
        assertTrue(coordinator.progressState.value.isCompleted)
        assertEquals("Completed", dao.getSession(sessionId)!!.state)
        // Each received file must match its sample byte for byte.
        names.forEachIndexed { i, name -> assertArrayEquals(bytes(i), desktop.receivedBytes(sessionId, name)) }
        val rows = dao.getFilesForSessionList(sessionId)
        assertEquals(2, rows.size)
        rows.forEach {
            assertEquals("ImportedVerified", it.transferState)
            // Verification means the hash the phone computed equals the hash the desktop
            // confirmed, and only then may the row be marked eligible for deletion.
            assertEquals(it.clientSha256, it.verifiedSha256)
            assertTrue(it.deletionEligible)
        }
    }

    @Test
    fun resumedUploadStartsAtDesktopsConfirmedOffset() = runBlocking {
        val whole = bytes(0)
        // The desktop refuses a chunk at any offset but the one it holds, so only a resume verifies.
        desktop.preload(names[0], whole.copyOf(whole.size / 2))
        val sessionId = upload(1).getOrThrow()
        assertArrayEquals(whole, desktop.receivedBytes(sessionId, names[0]))
        assertEquals("ImportedVerified", dao.getFilesForSessionList(sessionId).single().transferState)
    }

    @Test
    fun cancelledTransferEndsCancelledAndTellsDesktop() = runBlocking {
        // The first chunk the desktop receives triggers the cancel, so the cancel lands mid-upload
        // rather than before it starts.
        desktop.onChunk = Runnable { coordinator.requestCancel() }
        assertTrue(upload(2).isFailure)
        // The session id comes from the progress state, because the failed Result carries no id.
        val sessionId = coordinator.progressState.value.sessionId
        assertTrue(coordinator.progressState.value.isCancelled)
        assertEquals("Cancelled", dao.getSession(sessionId)!!.state)
        assertEquals(listOf(sessionId), desktop.cancelledSessions)
        assertEquals("Cancelled", desktop.sessionState(sessionId))
        // The files go in the selection's order, which a set does not fix: only the first one reached the desktop.
        assertEquals(1, names.count { desktop.receivedBytes(sessionId, it) != null })
    }

    @Test
    fun cancelDuringTheLastFileEndsCancelledAndTellsDesktop() = runBlocking {
        // With a single file, the cancel arrives while the last file is still in flight, which is
        // the edge that must still end Cancelled and notify the desktop.
        desktop.onChunk = Runnable { coordinator.requestCancel() }
        assertTrue(upload(1).isFailure)
        val sessionId = coordinator.progressState.value.sessionId
        assertEquals("Cancelled", dao.getSession(sessionId)!!.state)
        assertEquals(listOf(sessionId), desktop.cancelledSessions)
    }
}
