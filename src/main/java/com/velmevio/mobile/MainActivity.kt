/*
 * Hosts the Compose UI and passes pairing links from launch and new intents into the shared
 * container. On a fresh start, onCreate hands the launch intent on for pairing, registers
 * writeResults with this activity, and renders AppNavHost with the container's dependencies.
 * onDestroy undoes the registration. Both intent paths go through receivePairingIntent.
 */
package com.velmevio.mobile

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.velmevio.mobile.ui.navigation.AppNavHost
import com.velmevio.mobile.ui.theme.VelmeVioTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw content behind the system bars.
        enableEdgeToEdge()
        // The container is the Application's lazy AppContainer, so each activity instance reads
        // the same one.
        val container = (application as VelmeVioApp).container
        // Only take a pairing link from the launch intent on a fresh start.
        if (savedInstanceState == null) {
            receivePairingIntent(intent)
        }
        // Paired with unregister in onDestroy, so a recreated activity registers its new instance
        // again.
        container.writeResults.register(this)
        setContent {
            VelmeVioTheme {
                AppNavHost(
                    galleryDependencies = container.galleryDependencies,
                    organizeDependencies = container.organizeDependencies,
                    profileDependencies = container.profileDependencies,
                    connectDependencies = container.connectDependencies,
                    pendingPairingLink = container.pendingPairingLink,
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Set first so the activity's intent is the newest one even when no link is accepted.
        setIntent(intent)
        receivePairingIntent(intent)
    }

    private fun receivePairingIntent(intent: Intent) {
        val container = (application as VelmeVioApp).container
        // The intent is replaced only when acceptFromIntent returns true; otherwise the received
        // intent stays as is.
        if (container.pendingPairingLink.acceptFromIntent(intent)) {
            // Replace the intent so the accepted link is not picked up again.
            setIntent(Intent(this, javaClass))
        }
    }

    override fun onDestroy() {
        (application as VelmeVioApp).container.writeResults.unregister()
        super.onDestroy()
    }
}
