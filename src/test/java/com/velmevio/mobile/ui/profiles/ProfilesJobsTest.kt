package com.velmevio.mobile.ui.profiles

import android.app.Application
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velmevio.mobile.MainActivity
import com.velmevio.mobile.R
import com.velmevio.mobile.VelmeVioApp
import com.velmevio.mobile.data.db.AppDatabase
import com.velmevio.mobile.data.db.ProfileEntity
import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.organize.ConflictPolicy
import com.velmevio.mobile.domain.profiles.ProfileExamples
import com.velmevio.mobile.domain.profiles.ProfileSource
import com.velmevio.mobile.domain.profiles.SearchPeriod
import com.velmevio.stubs.AndroidHost
import com.velmevio.stubs.MediaStoreStandIn
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/**
 * The profile jobs from the Profiles tab of MainActivity, which builds the view models as the navigation does and
 * registers the write-consent launcher; the screen is tall enough that every list item is composed.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h3000dp")
class ProfilesJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so the repository is looked up through the app's container on each access rather
     * than once when the test object is built.
     */
    private val profiles get() = (app as VelmeVioApp).container.profileDependencies.profiles
    private lateinit var store: MediaStoreStandIn
    /** The example that sorts photos into Pictures/Retrato/ and Pictures/Paisagem/ by orientation. */
    private val byOrientation = ProfileExamples.samples().last()

    @Before fun setUp() { store = AndroidHost.install(app) }

    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * setup() takes the activity through create, start, resume and visible, and then the tab is
     * opened by its label; the returned controller lets a test reach the activity, as the editor
     * test does for back presses.
     */
    private fun openProfilesTab() = Robolectric.buildActivity(MainActivity::class.java).setup().also { tap(s(R.string.nav_profiles)) }
    /**
     * Polls until at least one node in the merged tree shows exactly this text, and fails the test
     * on timeout.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Counts exact matches in the merged tree at once, without waiting, so it is used after a wait
     * or inside waitUntil.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    /** Taps the last node showing [text]; the unmerged tree, as the floating button's label is not merged into it. */
    private fun tap(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        .also { compose.onAllNodesWithText(text, useUnmergedTree = true).onLast().performClick() }
    /**
     * Opens the overflow menu of the index-th row that has a more button, in screen order, and
     * then picks the action whose label is the string resource [action].
     */
    private fun menu(index: Int, action: Int) {
        compose.onAllNodes(hasContentDescription(s(R.string.profiles_action_more)))[index].performClick()
        tap(s(action))
    }
    /**
     * Takes only the first value the repository's flow emits, so it reads the names stored at that
     * moment and does not wait for later changes.
     */
    private fun names() = runBlocking { profiles.observe().first().map { it.name } }
    /**
     * Fields are picked by their order among all nodes with a set-text action; waiting for index +
     * 1 of them covers fields that appear only after an earlier step.
     */
    private fun type(index: Int, text: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
    }

    @Test
    fun listShowsSummariesAndBrokenEntriesAndDuplicatesDeletesTogglesAndAddsExamples() {
        // Two rules of one priority: a warning. A damaged row and one of a newer version.
        runBlocking { profiles.save(byOrientation.copy(id = "v", name = "Viagem", enabled = true, rules = byOrientation.rules.map { it.copy(priority = 1) })) }
        // These rows go straight into the DAO rather than through the repository: "c" holds JSON
        // that is cut off, and "f" declares schemaVersion 2. Both have to reach the list as broken
        // entries instead of breaking it.
        AppDatabase.create(app).profileDao().let { dao ->
            runBlocking { dao.insert(ProfileEntity("c", "Quebrado", true, 1, "{\"schemaVersion\":1,", 1, 1)) }
            runBlocking { dao.insert(ProfileEntity("f", "Futuro", true, 2, "{\"schemaVersion\":2}", 1, 1)) }
        }
        openProfilesTab()
        waitFor("Viagem")
        waitFor(s(R.string.profiles_row_counts, 2, 1))
        // The two rules saved above share priority 1, and this gives exactly one warning.
        waitFor(s(R.string.profiles_badge_warnings, 1))
        waitFor(s(R.string.profiles_broken_title))
        // "Futuro" has well-formed JSON but a newer version, so its reason differs from the parse
        // failure of "Quebrado".
        waitFor(s(R.string.profiles_broken_reason_future))
        // Copies are named "Cópia de X", then numbered; rows go by name.
        menu(0, R.string.profiles_action_duplicate)
        waitFor("Cópia de Viagem")
        menu(1, R.string.profiles_action_duplicate)
        waitFor("Cópia de Viagem (2)")
        menu(1, R.string.profiles_action_delete)
        // The dialog title names "Cópia de Viagem (2)", which shows that menu index 1 belonged to
        // the second copy.
        waitFor(s(R.string.profiles_delete_title, "Cópia de Viagem (2)"))
        tap(s(R.string.profiles_delete_confirm))
        compose.waitUntil(10_000) { count("Cópia de Viagem (2)") == 0 }
        // Only the damaged entry offers removal, after its own confirmation.
        assertEquals(1, count(s(R.string.profiles_broken_action_remove)))
        // Only "Quebrado", whose JSON cannot be read, offers removal; "Futuro" keeps its row after
        // the removal, as checked below.
        tap(s(R.string.profiles_broken_action_remove))
        waitFor(s(R.string.profiles_broken_delete_title))
        tap(s(R.string.profiles_broken_delete_confirm))
        compose.waitUntil(10_000) { count("Quebrado") == 0 }
        compose.onNodeWithText("Futuro").assertExists()
        // The examples come disabled, with their message; enabling one clears its badge.
        tap(s(R.string.profiles_examples_button))
        // The button adds three example profiles at once, the count in its message, and is no
        // longer offered afterwards, as the zero count below shows.
        waitFor(s(R.string.profiles_examples_added, 3))
        waitFor(byOrientation.name)
        // Viagem was saved enabled, so the three disabled badges belong to the three examples.
        assertEquals(3, count(s(R.string.profiles_badge_disabled)))
        assertEquals(0, count(s(R.string.profiles_examples_button)))
        // The check below relies on the second switch on screen being byOrientation's. Turning it
        // on removes one badge and stores the profile as enabled.
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.waitUntil(10_000) { count(s(R.string.profiles_badge_disabled)) == 2 }
        assertTrue(runBlocking { profiles.get(byOrientation.id)!!.enabled })
    }

    @Test
    fun editorRefusesNamelessProfileSavesNewOneAndAsksBeforeDiscardingEdits() {
        // The controller is kept so the test can press back on the activity later.
        val activity = openProfilesTab()
        tap(s(R.string.profiles_new))
        // A new profile opens with an empty name, so the issue is listed before any input.
        waitFor(s(R.string.profile_issue_empty_name))
        // The harmless mistake: saving with no name is refused with its message, and nothing is stored.
        tap(s(R.string.profile_editor_save))
        waitFor(s(R.string.profile_editor_save_blocked))
        // The refused save wrote nothing; a profile is stored only by a save that passes its
        // checks.
        assertTrue(names().isEmpty())
        // Field 0 is the name and field 2 the default destination, which is typed without the
        // trailing slash that the stored path gets.
        type(0, "Viagem")
        tap(s(R.string.profile_period_last30))
        type(2, "Download/Outras")
        tap(s(R.string.organize_policy_skip))
        tap(s(R.string.profile_editor_source_add))
        // Picking this folder option makes DCIM/Camera the profile's single source.
        tap(s(R.string.profile_folder_option, "DCIM/Camera", 3, 1))
        tap(s(R.string.profile_editor_rule_add))
        tap(s(R.string.profile_rule_condition_add))
        tap(s(R.string.profile_kind_photo))
        // The destination field of the rule just added is the last text field on screen.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("Pictures/Fotos")
        tap(s(R.string.profile_rule_save))
        // The rule shows its destination as Pictures/Fotos/, with the slash appended.
        waitFor("Pictures/Fotos/")
        tap(s(R.string.profile_editor_save))
        // Saving closes the editor; the list shows the new profile.
        waitFor(s(R.string.profiles_row_counts, 1, 1))
        // single() fails if the save stored no profile or more than one.
        val saved = runBlocking { profiles.observe().first() }.single()
        // Each path comes back with a trailing slash, whether picked from a list or typed:
        // "Download/Outras" is stored as "Download/Outras/".
        assertEquals(
            listOf("DCIM/Camera/", "Pictures/Fotos/", "Download/Outras/", SearchPeriod.Last30Days, ConflictPolicy.SKIP),
            listOf(saved.sources.single().folder.relativePath, saved.rules.single().destination.relativePath,
                saved.defaultDestination?.relativePath, saved.period, saved.conflictPolicy),
        )
        // An edit, then back: the discard dialog; keep editing, then discard.
        tap(s(R.string.profiles_action_edit))
        waitFor(s(R.string.profile_editor_title_edit))
        type(0, "Férias")
        // A system back press, not an editor button, has to raise the discard dialog once the name
        // has changed.
        activity.get().onBackPressedDispatcher.onBackPressed()
        tap(s(R.string.profile_editor_keep_editing))
        // Choosing to keep editing leaves the typed name in the field.
        compose.onNodeWithText("Férias").assertExists()
        activity.get().onBackPressedDispatcher.onBackPressed()
        tap(s(R.string.profile_editor_discard_confirm))
        waitFor("Viagem")
        assertEquals(0, count("Férias"))
        // The discarded edit never reaches the repository: the only stored name is still Viagem.
        assertEquals(listOf("Viagem"), names())
    }

    @Test
    fun runPreviewsExcludesAndMovesPhotosByOrientationIntoTheRulesFolders() {
        // A second source on the primary external volume, so the preview covers both the camera
        // folder and the WhatsApp folder.
        val whatsApp = ProfileSource(FolderRef.of("external_primary", "Pictures/WhatsApp"), false)
        runBlocking {
            profiles.save(
                byOrientation.copy(
                    enabled = true,
                    sources = byOrientation.sources + whatsApp,
                    period = SearchPeriod.Custom(LocalDate.of(2024, 3, 9), LocalDate.of(2024, 3, 16)),
                ),
            )
        }
        openProfilesTab()
        // Opens the run preview; nothing moves until the confirm button is tapped.
        tap(s(R.string.profiles_action_run))
        // Landscape photos 1 and 6, portrait photo 3 (its EXIF turns it); rows go by media id.
        waitFor(s(R.string.profile_run_confirm, 3))
        // Switching off the third row takes one item out, and the confirm count drops from 3 to 2.
        compose.onAllNodes(isToggleable())[2].performClick()
        waitFor(s(R.string.profile_run_confirm, 2))
        // Excluding a group drops its items from the count, leaving 1, and turns its button into
        // "include"; including the group again brings the count back to 2.
        tap(s(R.string.profile_run_group_exclude))
        waitFor(s(R.string.profile_run_group_include))
        compose.onNodeWithText(s(R.string.profile_run_confirm, 1)).assertExists()
        tap(s(R.string.profile_run_group_include))
        tap(s(R.string.profile_run_confirm, 2))
        // The execution asks for write consent (granted by the stand-in) and moves the files.
        waitFor(s(R.string.result_title_all_done))
        // Photo 1 went to the landscape folder and photo 3 to the portrait folder. The WhatsApp
        // photo stays in its own folder because its row was switched off.
        assertTrue(store.fileOf("Pictures/Paisagem/", "IMG_20240310_091500.jpg").exists())
        assertTrue(store.fileOf("Pictures/Retrato/", "IMG_20240312_180500.jpg").exists())
        assertTrue(store.fileOf("Pictures/WhatsApp/", "IMG-20240314-WA0002.jpg").exists())
        // The files were moved, not copied: the camera folder no longer holds photo 1.
        assertFalse(store.fileOf("DCIM/Camera/", "IMG_20240310_091500.jpg").exists())
    }
}
