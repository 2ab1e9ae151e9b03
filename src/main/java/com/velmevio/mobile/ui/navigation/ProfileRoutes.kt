package com.velmevio.mobile.ui.navigation

import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument

/**
 * Route builders for the profile screens. The editor takes an optional `profileId` query argument so the same screen
 * serves both create (absent) and edit (present).
 */
object ProfileRoutes {
    /**
     * ProfileRunArgs.from reads the literal keys "profileId" and "runId", so renaming either
     * argument breaks it.
     */
    const val ARG_PROFILE_ID: String = "profileId"

    const val ARG_RUN_ID: String = "runId"

    /** The profile list (the Profiles tab's start destination). */
    const val LIST: String = "profiles"

    /** The profile editor. `profileId` empty => create a new profile; non-empty => edit that profile. */
    const val EDITOR: String = "profiles/editor?$ARG_PROFILE_ID={$ARG_PROFILE_ID}"

    /** Preview ("what would happen") for one executable run of a profile. */
    const val PREVIEW: String = "profiles/run?$ARG_PROFILE_ID={$ARG_PROFILE_ID}&$ARG_RUN_ID={$ARG_RUN_ID}"

    /** The execution progress screen for a confirmed run. */
    const val EXECUTION: String = "profiles/run/execution?$ARG_PROFILE_ID={$ARG_PROFILE_ID}&$ARG_RUN_ID={$ARG_RUN_ID}"

    /**
     * A null id becomes an empty argument, which the editor treats as create; the value goes
     * through FolderRoutes.encodeArg.
     */
    fun editor(profileId: String?): String = "profiles/editor?$ARG_PROFILE_ID=${FolderRoutes.encodeArg(profileId.orEmpty())}"

    fun preview(profileId: String, runId: String): String =
        "profiles/run?$ARG_PROFILE_ID=${FolderRoutes.encodeArg(profileId)}&$ARG_RUN_ID=${FolderRoutes.encodeArg(runId)}"

    fun execution(profileId: String, runId: String): String =
        "profiles/run/execution?$ARG_PROFILE_ID=${FolderRoutes.encodeArg(profileId)}&$ARG_RUN_ID=${FolderRoutes.encodeArg(runId)}"

    fun editorArguments(): List<NamedNavArgument> =
        listOf(
            navArgument(ARG_PROFILE_ID) {
                type = NavType.StringType
                // The empty default lets the EDITOR pattern match with no profileId, meaning
                // create.
                defaultValue = ""
            },
        )

    /**
     * Neither argument has a default, so both must appear in a preview or execution route.
     */
    fun runArguments(): List<NamedNavArgument> =
        listOf(
            navArgument(ARG_PROFILE_ID) { type = NavType.StringType },
            navArgument(ARG_RUN_ID) { type = NavType.StringType },
        )
}
