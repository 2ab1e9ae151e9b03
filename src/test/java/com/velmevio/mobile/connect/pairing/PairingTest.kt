/*
 * Exercises desktop pairing end to end against a DesktopStandIn that each test starts in a new
 * temporary directory and closes afterwards. Each test drives the container's pairing manager and
 * then checks three places: the manager's state flow, the paired-desktop repository row and the
 * credential store. A pairing only counts when all three agree. The cases are QR pairing, manual
 * pairing after a certificate probe (first a wrong code, then the right one), and refusal of both
 * an expired link and an expired pairing request.
 */
package com.velmevio.mobile.connect.pairing

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.VelmeVioApp
import com.velmevio.mobile.connect.domain.QrCodeParser
import com.velmevio.stubs.AndroidHost
import com.velmevio.stubs.desktop.DesktopStandIn
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PairingTest {
    private val app = ApplicationProvider.getApplicationContext<VelmeVioApp>()
    /**
     * This is a getter rather than a captured value, so the container is first read inside a test
     * body, after setUp has run AndroidHost.install.
     */
    private val container get() = app.container
    private lateinit var desktop: DesktopStandIn

    @Before
    fun setUp() {
        AndroidHost.install(app)
        desktop = DesktopStandIn("Estúdio", Files.createTempDirectory("desk"))
    }

    @After
    fun tearDown() = desktop.close()

    @Test
    fun qrPairingStoresRowAndEncryptedToken() = runBlocking {
        // getOrThrow fails the test at parse time if the payload is rejected, which keeps parse
        // failures apart from pairing failures.
        val qr = QrCodeParser.parse(desktop.qrPayload()).getOrThrow()
        container.pairingManager.pairWithQr(qr, "android_test", "Pixel")
        assertEquals(PairingState.Paired(desktop.desktopId(), "Estúdio"), container.pairingManager.state.value)
        val row = container.pairedDesktopRepository.pairedDesktops.first().single()
        assertEquals(listOf(desktop.endpoint()), row.endpoints)
        assertEquals(desktop.pinBase64(), row.spkiSha256Base64)
        val token = container.connectCredentialStore.getToken(desktop.desktopId())!!
        // The raw preference string stored under tok_ plus the desktop id must not hold the token
        // as plain text, while getToken still returns it.
        val stored = app.getSharedPreferences("velmevio_connect_credentials", Context.MODE_PRIVATE)
            .getString("tok_${desktop.desktopId()}", null)!!
        assertFalse(stored.contains(token))
        // The token read back is the one the desktop issued: it opens the token-guarded profiles.
        assertEquals(3, container.transferCoordinator.getAvailableProfiles(row).getOrThrow().size)
    }

    @Test
    fun manualPairingNeedsTheRightCode() = runBlocking {
        val manager = container.pairingManager
        // The probe fetches the desktop's certificate from the loopback address and its port; its
        // SPKI pin has to match the one the desktop reports.
        val cert = manager.probeManual("127.0.0.1", desktop.port()).getOrThrow()
        assertEquals(desktop.pinBase64(), cert.spkiSha256Base64)
        // A wrong code must leave the manager Failed with manual_pair_start_failed, and it must
        // not write a paired row.
        manager.confirmManualPairing(cert, "ZZZZ-ZZZ1", "android_test", "Pixel")
        assertEquals("manual_pair_start_failed", (manager.state.value as PairingState.Failed).code)
        assertNull(container.pairedDesktopRepository.getPairedDesktop(desktop.desktopId()))

        // The right code is sent lowercased and with a leading space, so pairing has to accept it
        // in that form.
        manager.confirmManualPairing(cert, " " + desktop.shortCode().lowercase(), "android_test", "Pixel")
        assertEquals(desktop.desktopId(), (manager.state.value as PairingState.Paired).desktopId)
        assertEquals(listOf(desktop.endpoint()), container.pairedDesktopRepository.getPairedDesktop(desktop.desktopId())!!.endpoints)
        assertNotNull(container.connectCredentialStore.getToken(desktop.desktopId()))
    }

    @Test
    fun expiredLinkAndExpiredRequestAreRefused() = runBlocking {
        // This is epoch seconds, not milliseconds, set one second in the past so that the parser
        // rejects the link as Expired.
        val past = System.currentTimeMillis() / 1000 - 1
        assertEquals(QrCodeParser.ParseError.Expired, QrCodeParser.parse(desktop.qrPayload(past)).exceptionOrNull())

        // A negative TTL makes the desktop's pairing request already expired. The QR still parses,
        // but pairing ends with pairing_expired and leaves neither a row nor a token.
        desktop.pairingRequestTtlMs = -1
        container.pairingManager.pairWithQr(QrCodeParser.parse(desktop.qrPayload()).getOrThrow(), "android_test", "Pixel")
        assertEquals("pairing_expired", (container.pairingManager.state.value as PairingState.Failed).code)
        assertNull(container.pairedDesktopRepository.getPairedDesktop(desktop.desktopId()))
        assertNull(container.connectCredentialStore.getToken(desktop.desktopId()))
    }
}
