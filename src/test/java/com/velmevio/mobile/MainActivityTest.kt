package com.velmevio.mobile

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.domain.profiles.ProfileExamples
import com.velmevio.stubs.AndroidHost
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The shell's jobs as a new user meets them, from MainActivity on the sample media. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before fun setUp() { AndroidHost.install(app) }

    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun tap(text: String) {
        waitFor(text)
        compose.onNodeWithText(text).performClick()
    }
    private fun back(activity: ActivityController<MainActivity>) {
        activity.get().onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }
    private fun tab(label: Int) = compose.onNode(hasText(s(label)) and isSelectable())

    @Test
    fun opensOnFoldersTabWithBottomBarListingSampleFolders() {
        launch()
        waitFor("Download")
        tab(R.string.nav_folders).assertIsSelected()
        listOf(R.string.nav_profiles, R.string.nav_history, R.string.nav_settings).forEach { compose.onNodeWithText(s(it)).assertExists() }
        // The folder card's counts: a plural with its argument, through the app's composables in VelmeVioTheme.
        compose.onNodeWithText("1 foto · 0 vídeos", substring = true).assertExists()
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("3 fotos · 1 vídeo", substring = true))
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("WhatsApp"))
    }

    @Test
    fun tabsSwitchAndKeepTheirState() {
        launch()
        tap(s(R.string.folders_filter_photos))
        tap(s(R.string.nav_profiles))
        waitFor(s(R.string.profiles_examples_button))
        tap(s(R.string.nav_history))
        waitFor(s(R.string.history_empty_title))
        tap(s(R.string.nav_settings))
        waitFor(s(R.string.empty_trash_title))
        tap(s(R.string.nav_folders))
        waitFor("Download")
        compose.onNodeWithText(s(R.string.folders_filter_photos)).assertIsSelected()
        tab(R.string.nav_folders).assertIsSelected()
    }

    @Test
    fun folderOpensItsGalleryAndBackReturns() {
        val activity = launch()
        tap("Download")
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("paisagem.jpg")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(s(R.string.nav_profiles)).assertDoesNotExist()
        back(activity)
        tab(R.string.nav_folders).assertIsSelected()
    }

    @Test
    fun settingsOpensTrashAboutAndConnectManagement() {
        val activity = launch()
        tap(s(R.string.nav_settings))
        tap(s(R.string.empty_trash_title))
        waitFor(s(R.string.empty_trash_empty))
        back(activity)
        tap(s(R.string.about_title))
        waitFor(s(R.string.about_version, "1.0.0"))
        back(activity)
        tap(s(R.string.connect_settings_title))
        waitFor(s(R.string.deeplink_manage_title))
    }

    @Test
    fun pairingLinkAtLaunchAndToTheRunningActivityOpensItsConfirmDialog() {
        val link = "velmevio-connect://v1?id=desk-1&name=Estudio&endpoints=127.0.0.1:50200" +
            "&pin=AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8%3D&secret=s3cret&exp=${System.currentTimeMillis() / 1000 + 600}"
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // At launch: the link waits before the navigation graph is set.
        val activity = launch(Intent(view).setClass(app, MainActivity::class.java))
        waitFor(s(R.string.deeplink_dialog_message, "Estudio", "127.0.0.1:50200"))
        tap(s(R.string.deeplink_dialog_cancel))
        compose.onNodeWithText(s(R.string.deeplink_dialog_title)).assertDoesNotExist()
        // To the running activity.
        activity.newIntent(view)
        waitFor(s(R.string.deeplink_dialog_message, "Estudio", "127.0.0.1:50200"))
    }

    @Test
    fun walkFromTheStartIntoProfilesAndTheMoveFromAGallery() {
        launch()
        tap(s(R.string.nav_profiles))
        tap(s(R.string.profiles_examples_button))
        val names = ProfileExamples.samples().map { it.name }
        compose.waitUntil(10_000) { names.any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
        tap(s(R.string.nav_folders))
        tap("Download")
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("paisagem.jpg")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("paisagem.jpg").performTouchInput { longClick() }
        tap(s(R.string.gallery_sel_move))
        waitFor(s(R.string.destination_title))
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun historyVisitedBeforeAnOrganizeListsItOnReturn() {
        val activity = launch()
        tap(s(R.string.nav_history))
        waitFor(s(R.string.history_empty_title))
        tap(s(R.string.nav_folders))
        waitFor("Download")
        tap("WhatsApp")
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("IMG-20240314-WA0002.jpg")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("IMG-20240313-WA0001.jpg").performTouchInput { longClick() }
        waitFor("1 selecionado")
        compose.onNodeWithContentDescription("IMG-20240314-WA0002.jpg").performClick()
        waitFor("2 selecionados")
        tap(s(R.string.gallery_sel_move))
        waitFor("Download")
        compose.onAllNodesWithText("Download").onLast().performClick()
        tap(s(R.string.destination_select))
        tap(s(R.string.organize_preview_confirm, 2))
        tap(s(R.string.result_back_origin))
        back(activity)
        tap(s(R.string.nav_history))
        waitFor(s(R.string.history_counts_moved, 2))
    }
}
