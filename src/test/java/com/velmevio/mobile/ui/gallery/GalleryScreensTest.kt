package com.velmevio.mobile.ui.gallery

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.MainActivity
import com.velmevio.mobile.R
import com.velmevio.mobile.VelmeVioApp
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.ui.theme.VelmeVioTheme
import com.velmevio.stubs.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The folders and gallery jobs on the MediaStore, geocoder and consent stand-ins: each screen inside VelmeVioTheme in
 * MainActivity (which registers the consent launcher), its view model built as AppNavHost builds it.
 */
@RunWith(AndroidJUnit4::class)
class GalleryScreensTest {
    /**
     * An empty rule creates no activity of its own; the content comes from the Robolectric
     * activity that show starts.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Lazy, so the container is read on first use inside a test rather than when the test instance
     * is built.
     */
    private val deps by lazy { (app as VelmeVioApp).container.galleryDependencies }
    private val camera = FolderRef.of("external_primary", "DCIM/Camera/")
    /**
     * File names of the Camera samples, which the thumbnails and text checks below look for.
     */
    private val img1 = "IMG_20240310_091500.jpg"
    private val img2 = "IMG_20240311_143000.jpg"
    private val img3 = "IMG_20240312_180500.jpg"
    private val vid = "VID_20240312_120000.mp4"

    @Before fun setUp() { AndroidHost.install(app) }

    /**
     * Formats a string resource with the given arguments.
     */
    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * Passes n both as the plural quantity and as the format argument, so the text holds the
     * number itself.
     */
    private fun q(id: Int, n: Int) = app.resources.getQuantityString(id, n, n)
    /**
     * Lifecycle order: create, then setContent, then start, resume and visible, so the content is
     * set before the activity is shown.
     */
    private fun show(content: @Composable () -> Unit) = Robolectric.buildActivity(MainActivity::class.java).create()
        .also { it.get().setContent { VelmeVioTheme(content) } }.start().resume().visible()
    /** Waits with the main looper's clock moving, so the view model's delayed publishes (read batches) run. */
    private fun until(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }
    private fun waitFor(text: String, substring: Boolean = false) =
        until { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Waits for the text, takes the last node that has it, and tries to scroll to it. The scroll
     * failure is ignored when the node has no scrollable parent.
     */
    private fun tap(text: String) = waitFor(text).let { compose.onAllNodesWithText(text).onLast().apply { runCatching { performScrollTo() } }.performClick() }
    /**
     * A long press on a thumbnail; the tests expect it to start a selection of that one item.
     */
    private fun press(name: String) = compose.onNodeWithContentDescription(name).performTouchInput { longClick() }
    /** The names on the grid's thumbnails, in grid order. */
    private fun thumbs() = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription))
        .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.ContentDescription] }.filter { it.contains('.') }

    /** Width / height of a thumbnail: below 1 for a portrait tile. */
    private fun shape(name: String) = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasContentDescription(name))
        .let { compose.onNodeWithContentDescription(name).fetchSemanticsNode().size.let { it.width.toFloat() / it.height } }

    /** The Camera folder's gallery, its model as createGalleryViewModel builds it. */
    private fun gallery(
        onTransfer: ((Set<MediaRef>) -> Unit)? = null,
        onUseAsDestination: (FolderRef, String?) -> Unit = { _, _ -> },
    ) = GalleryViewModel(
        folder = camera,
        repository = deps.repository,
        orientations = deps.orientations,
        orientationStore = deps.orientationStore,
        organized = deps.organized,
        locations = deps.locations,
        trasher = deps.trasher,
        locationConsent = deps.locationConsent,
        videoExtractor = deps.videoExtractor,
        locationDetailResolver = deps.locationDetailResolver,
    ).also { model ->
        show { GalleryScreen(model, {}, null, null, onUseAsDestination, onTransfer) }
        // Returning only after the four-item count appears keeps each test from acting before the
        // first load has finished.
        waitFor(q(R.plurals.gallery_media_count, 4))
    }

    @Test
    fun foldersTabAsksForAccessThenListsSearchesAndOpensFolders() {
        // Both media permissions start denied, so the folders tab first shows its request for
        // access.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val opened = mutableListOf<FolderRef>()
        var connect = 0
        val activity = show { FoldersScreen(FoldersViewModel(deps.repository, deps.access), { opened += it }, { connect++ }) }
        tap(s(R.string.permission_grant))
        // Refused, and the system no longer offers the rationale: denied for good, only the settings page is left.
        val request = shadowOf(activity.get()).lastRequestedPermission
        // Every requested permission is answered as denied, which the screen is expected to treat
        // as a permanent denial.
        activity.get().onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
        )
        waitFor(s(R.string.permission_denied_permanent))
        tap(s(R.string.permission_open_settings))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity.get()).nextStartedActivity.action)
        // Back from the settings with only some photos allowed: the partial banner above the folders.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        // Pausing and resuming is what makes the screen check access again after the return from
        // settings.
        activity.pause().resume()
        waitFor(s(R.string.partial_access_warning))
        waitFor("Download")
        // Typing "whats" leaves WhatsApp listed and hides Camera, so the search filters the folder
        // list.
        compose.onNode(hasSetTextAction()).performTextReplacement("whats")
        waitFor("WhatsApp")
        compose.onNodeWithText("Camera").assertDoesNotExist()
        tap(s(R.string.folders_filter_videos))
        compose.onNodeWithContentDescription(s(R.string.folder_menu)).performClick()
        tap(s(R.string.folder_details))
        waitFor(s(R.string.folder_details_path, "Pictures/WhatsApp"))
        tap(s(R.string.gallery_ok))
        compose.onNodeWithContentDescription(s(R.string.folders_more)).performClick()
        tap(s(R.string.deeplink_menu_connect))
        assertEquals(1, connect)
        tap("WhatsApp")
        // The opened folder is handed over with a trailing slash on its path.
        assertEquals(listOf(FolderRef.of("external_primary", "Pictures/WhatsApp/")), opened)
    }

    @Test
    fun galleryListsNewestFirstAndReadsOrientationInTheBackground() {
        gallery()
        assertEquals(listOf(img3, vid, img2, img1), thumbs())
        // Unread tiles are square; the reads make the EXIF-rotated 320×240 photo and the rotated video portrait.
        until { shape(img3) < 1f && shape(vid) < 1f && shape(img1) > 1f }
        // img2 stays near square, within 0.05, after all reads have run.
        assertEquals(1f, shape(img2), 0.05f)
    }

    @Test
    fun filterSheetCountsLiveAndRefusesAnUnfinishedCustomRange() {
        gallery()
        tap(s(R.string.gallery_filters_chip))
        tap(s(R.string.gallery_type_video))
        // The apply button's count updates to 1 as soon as the video type is picked, before
        // anything is applied.
        waitFor(q(R.plurals.gallery_sheet_apply_count, 1))
        // The harmless mistake: a custom period without dates shows its error and can't be applied.
        tap(s(R.string.gallery_date_custom))
        waitFor(s(R.string.gallery_range_error_start_missing))
        // The apply button is looked up by its unchanged text and found disabled while the range
        // error shows.
        compose.onNodeWithText(q(R.plurals.gallery_sheet_apply_count, 1)).assertIsNotEnabled()
        tap(s(R.string.gallery_range_cancel))
        compose.onNodeWithText(s(R.string.gallery_range_error_start_missing)).assertDoesNotExist()
        tap(q(R.plurals.gallery_sheet_apply_count, 1))
        // The count is formatted as one shown out of four once the filter is applied.
        waitFor(s(R.string.gallery_media_count_filtered, 1, 4))
        assertEquals(listOf(vid), thumbs())
    }

    @Test
    fun selectionCommandsAndGroupingByStateWithConsent() {
        gallery()
        press(img1)
        waitFor(q(R.plurals.gallery_sel_summary, 1), substring = true)
        // Selecting all visible takes the selection from one item to four.
        tap(s(R.string.gallery_sel_all_visible))
        waitFor(q(R.plurals.gallery_sel_summary, 4), substring = true)
        // Inverting four of four leaves nothing selected, so the summary gives way to the plain
        // media count.
        tap(s(R.string.gallery_sel_invert))
        waitFor(q(R.plurals.gallery_media_count, 4))
        // By state: without consent no place is looked up; with it the geocoder names each photo's state.
        compose.onNodeWithContentDescription(s(R.string.gallery_more)).performClick()
        tap(s(R.string.grouping_menu))
        tap(s(R.string.grouping_mode_state))
        waitFor(s(R.string.grouping_unidentified))
        // onNode requires exactly one toggleable node, here the consent switch in the dialog.
        compose.onNode(isToggleable()).performClick()
        tap(s(R.string.gallery_ok))
        // Places arrive one by one, as the geocoder answers.
        waitFor("Rio de Janeiro")
        waitFor(s(R.string.grouping_abroad))
        // The grid keeps its first item in view; the São Paulo group (the newest state) leads.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        waitFor("São Paulo")
        // The first group's select button adds its two items to the selection.
        compose.onAllNodesWithText(s(R.string.grouping_select)).onFirst().performClick()
        waitFor(q(R.plurals.gallery_sel_summary, 2), substring = true)
        compose.onAllNodesWithContentDescription(s(R.string.grouping_collapse)).onFirst().performClick()
        // Collapsing the first group reports two items hidden, and two of them selected.
        waitFor(q(R.plurals.grouping_hidden_collapsed, 2))
        compose.onNodeWithText(q(R.plurals.grouping_selected_collapsed, 2)).assertExists()
    }

    @Test
    fun viewerOpensTheDetailsPageWithVideoDataLocationAndFolder() {
        var target: FolderRef? = null
        // The destination callback records the folder that the details page hands back.
        val model = gallery { folder, _ -> target = folder }
        // Waits until every candidate has been read, so the video's data is ready before the
        // viewer opens.
        until { model.state.value.run { readCount == candidateCount } }
        compose.onNodeWithContentDescription(vid).performClick()
        until { compose.onAllNodesWithContentDescription(s(R.string.viewer_info)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(s(R.string.viewer_open_external)).performClick()
        // The external-open intent carries the fourth sample's URI, which is the video's.
        assertEquals(AndroidHost.samples[3], shadowOf(app).nextStartedActivity.data)
        compose.onNodeWithContentDescription(s(R.string.viewer_info)).performClick()
        // The location line joins a storage label, the folder's relative path and the file name.
        val path = "Armazenamento interno › DCIM/Camera/$vid"
        waitFor(path)
        tap(s(R.string.details_action_copy_path))
        assertEquals(path, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        // The frame rate is formatted with two decimals.
        waitFor(s(R.string.details_video_fps_value, "30.00"))
        listOf(s(R.string.details_resolution_value, 1920, 1080), "0:05", "H.264 / AVC", s(R.string.gallery_orientation_portrait))
            .forEach { compose.onNodeWithText(it).assertExists() }
        // Granting consent from the details page lets the place be looked up and shown.
        tap(s(R.string.details_location_enable_consent))
        waitFor("São Paulo", substring = true)
        tap(s(R.string.details_action_go_to_folder))
        assertEquals(camera, target)
    }

    @Test
    fun manualOrientationIsAppliedAndClearedWithNotices() {
        gallery()
        press(img1)
        tap(s(R.string.gallery_sel_orientation))
        tap(s(R.string.gallery_orientation_portrait))
        // The notice reports one item corrected, and the tile then turns portrait.
        waitFor(s(R.string.gallery_notice_override_applied, 1))
        until { shape(img1) < 1f }
        tap(s(R.string.gallery_ok))
        tap(s(R.string.gallery_sel_orientation))
        tap(s(R.string.gallery_correction_remove))
        waitFor(s(R.string.gallery_notice_override_cleared, 1))
        // Removing the correction brings back the orientation that was read, and the tile turns
        // landscape again.
        until { shape(img1) > 1f }
    }

    @Test
    fun sendHandsTheSelectionOnAndTrashMovesItWithConsentAfterARefusal() {
        val sent = mutableListOf<Set<MediaRef>>()
        gallery(onTransfer = { sent += it })
        // Set after gallery() has loaded, so the refusal applies only to the consent requests that
        // follow.
        AndroidHost.refuseConsent = true
        press(img1)
        tap(s(R.string.gallery_sel_send_to_computer))
        // Sending needs no consent: the selected ref goes straight to the callback.
        assertEquals(listOf(setOf(MediaRef("external_primary", MediaKind.IMAGE, 1))), sent)
        tap(s(R.string.trash_action))
        tap(q(R.plurals.trash_confirm_action, 1))
        // The refused trash request leaves the item in place and shows the denial notice.
        waitFor(s(R.string.trash_notice_denied))
        AndroidHost.refuseConsent = false
        tap(s(R.string.trash_action))
        tap(q(R.plurals.trash_confirm_action, 1))
        waitFor(q(R.plurals.trash_notice_done, 1))
        // After the consented trash, img1 is gone from the grid and the other three keep their
        // order.
        assertEquals(listOf(img3, vid, img2), thumbs())
        val trashed = Bundle().apply { putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY) }
        // A query limited to trashed rows still finds the first sample, so it was moved to the
        // trash rather than deleted.
        app.contentResolver.query(AndroidHost.samples[0], arrayOf(MediaStore.MediaColumns._ID), trashed, null)!!.use { assertEquals(1, it.count) }
    }
}
