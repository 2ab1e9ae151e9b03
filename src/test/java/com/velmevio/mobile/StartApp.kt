package com.velmevio.mobile

import android.app.Application
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.stubs.AndroidHost
import com.velmevio.stubs.desktop.DesktopStandIn
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README, "Start"), left out of `mvn test` by its name: the app in its host, Robolectric, with
 * the stand-ins. Writes target/start-screen.png and prints the texts of the first screen.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1300dp-xhdpi") // tall enough for the three sample folders
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Robolectric creates VelmeVioApp from the manifest, as Android would.
        val app = ApplicationProvider.getApplicationContext<Application>()
        AndroidHost.install(app)
        // The native graphics look up their NIO classes once, on first use: do it here, on the main thread, before
        // Coil decodes the thumbnails on its own threads (where the lookup fails and aborts the process).
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        DesktopStandIn("Computador de teste", Files.createTempDirectory("velmevio-desktop")).use { desktop ->
            Robolectric.buildActivity(MainActivity::class.java).setup()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Camera").fetchSemanticsNodes().isNotEmpty() }
            val file = File("target/start-screen.png")
            file.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}\nTexts on the first screen:")
            texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
