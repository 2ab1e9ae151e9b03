package com.velmevio.mobile.connect.deeplink

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.R
import com.velmevio.mobile.connect.ui.PairingLinkDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Base64

@RunWith(AndroidJUnit4::class)
class PairingLinkTest {
    @get:Rule val compose = createComposeRule()

    private val pin = Base64.getEncoder().encodeToString(ByteArray(32) { it.toByte() }).replace("+", "%2B")
    private fun link(exp: Long) =
        "velmevio-connect://v1?id=desk-1&name=Estudio&endpoints=127.0.0.1:50200&pin=$pin&secret=s3cret&exp=$exp"

    @Test
    fun linkFromViewIntentIsHeldUntilConfirmedAndShowsDesktop() {
        val pending = PendingPairingLink()
        val accepted = pending.acceptFromIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link(2_000))))
        assertTrue(accepted)
        val held = pending.state.value as PendingPairingLink.Pending.AwaitingConfirmation
        compose.setContent { PairingLinkDialog(held.link, connectAvailable = true, onConfirm = pending::confirm, onDismiss = {}, nowEpochSeconds = 1_000) }
        compose.onNodeWithText("Estudio", substring = true).assertExists()
        compose.onNodeWithText("127.0.0.1:50200", substring = true).assertExists()
        pending.confirm()
        assertTrue(pending.state.value is PendingPairingLink.Pending.Confirmed)
    }

    @Test
    fun expiredMalformedAndForeignLinksAreRefused() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val expired = link(999)
        compose.setContent { PairingLinkDialog(expired, connectAvailable = true, onConfirm = {}, onDismiss = {}, nowEpochSeconds = 1_000) }
        compose.onNodeWithText(context.getString(R.string.deeplink_error_expired)).assertExists()
        assertEquals(
            PairingDeepLink.Decision.Rejected(PairingDeepLink.Reason.INVALID),
            PairingDeepLink.decide("velmevio-connect://v1?id=x", connectAvailable = true, nowEpochSeconds = 1_000),
        )
        val pending = PendingPairingLink()
        assertFalse(pending.acceptFromIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/v1"))))
        assertFalse(pending.acceptFromIntent(Intent(Intent.ACTION_SEND, Uri.parse(link(2_000)))))
        assertTrue(pending.state.value is PendingPairingLink.Pending.None)
    }
}
