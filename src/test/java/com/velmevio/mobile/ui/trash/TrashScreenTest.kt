package com.velmevio.mobile.ui.trash

import android.Manifest
import android.app.Application
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.MainActivity
import com.velmevio.mobile.R
import com.velmevio.mobile.VelmeVioApp
import com.velmevio.mobile.ui.theme.VelmeVioTheme
import com.velmevio.stubs.AndroidHost
import com.velmevio.stubs.MediaStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Settings → Trash on the MediaStore and consent stand-ins, its model built as AppNavHost's createTrashViewModel builds it. */
@RunWith(AndroidJUnit4::class)
class TrashScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var store: MediaStoreStandIn
    private val deps by lazy { (app as VelmeVioApp).container.galleryDependencies }

    @Before fun setUp() { store = AndroidHost.install(app) }

    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * setContent runs between create and start, so the screen is composed as the activity comes
     * up. trashedMedia and deleter are nullable in the container, and this screen needs both to be
     * present.
     */
    private fun show() = Robolectric.buildActivity(MainActivity::class.java).create().also {
        val model = TrashViewModel(source = deps.trashedMedia!!, deleter = deps.deleter!!, access = deps.access)
        it.get().setContent { VelmeVioTheme { TrashScreen(model = model, onBack = {}) } }
    }.start().resume().visible()
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Waits for the text, then clicks the single node that shows it; onNodeWithText fails if more
     * than one node matches.
     */
    private fun tap(text: String) = waitFor(text).let { compose.onNodeWithText(text).performClick() }

    @Test
    fun listsTrashedMediaAndEmptiesItAfterConfirmAndConsent() {
        store.grant(MediaStoreStandIn.METHOD_TRASH, listOf(AndroidHost.samples[0], AndroidHost.samples[3]))
        show()
        waitFor(app.resources.getQuantityString(R.plurals.empty_trash_summary, 2, 2, ""), substring = true)
        compose.onNodeWithText("IMG_20240310_091500.jpg").assertExists()
        compose.onNodeWithText("${s(R.string.empty_trash_video)} · ", substring = true).assertExists()
        // Both trashed items show an expiry of 30 days.
        compose.onAllNodesWithText(app.resources.getQuantityString(R.plurals.empty_trash_expires, 30, 30), substring = true)
            .fetchSemanticsNodes().let { assertEquals(2, it.size) }
        tap(s(R.string.empty_trash_action, 2))
        tap(s(R.string.empty_trash_confirm_action, 2))
        waitFor(app.resources.getQuantityString(R.plurals.empty_trash_done, 2, 2))
        waitFor(s(R.string.empty_trash_empty))
        // Both the photo and the video are gone from disk.
        assertFalse(store.fileOf("DCIM/Camera/", "IMG_20240310_091500.jpg").exists())
        assertFalse(store.fileOf("DCIM/Camera/", "VID_20240312_120000.mp4").exists())
    }

    @Test
    fun showsNoAccessThenPartialAccess() {
        // install granted these permissions, so they are denied here to reach the no-access state.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val activity = show()
        waitFor(s(R.string.empty_trash_no_access))
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        // Access is checked again on resume, so the activity goes through pause and resume after
        // the grant.
        activity.pause().resume()
        waitFor(s(R.string.empty_trash_partial))
        // With only user-selected access, the trash list shows as empty.
        waitFor(s(R.string.empty_trash_empty))
    }
}
