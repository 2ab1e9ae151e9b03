/*
 * Validates a typed folder name, joins it under the trimmed parent path, runs the typed
 * destination check on that path and flags a case-insensitive match among existing paths. All
 * results come back as one NewFolderEvaluation.
 */
package com.velmevio.mobile.ui.organize

import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.organize.DestinationRules

/**
 * Single-call validation for creating a folder from the picker. Pure string operations, no
 * `File`/`Path`.
 */
object NewFolderRules {
    const val FORBIDDEN_CHARACTERS = "/\\"

    /** Longest accepted name, in UTF-8 bytes. */
    const val MAX_NAME_BYTES = 255

    /**
     * Checks run in order and the first failure wins, so "." reports DOT_SEGMENT rather than
     * EDGE_DOT.
     */
    fun validateName(raw: String): NewFolderNameProblem? {
        val name = raw.trim()
        if (name.isEmpty()) return NewFolderNameProblem.EMPTY
        if (name == "." || name == "..") return NewFolderNameProblem.DOT_SEGMENT
        if (name.any { it in FORBIDDEN_CHARACTERS || it.isISOControl() }) {
            return NewFolderNameProblem.INVALID_CHARACTER
        }
        if (name.startsWith(".") || name.endsWith(".")) return NewFolderNameProblem.EDGE_DOT
        // Kotlin's toByteArray defaults to UTF-8, so "é" counts as 2 bytes toward the limit.
        val bytes = name.toByteArray().size
        if (bytes > MAX_NAME_BYTES) return NewFolderNameProblem.TOO_LONG
        return null
    }

    /** An empty parent means the path is the name alone. */
    fun joinPath(parentPath: String, name: String): String {
        // Slashes are stripped from both ends, so parent "/a/b/" and name "x" give "a/b/x".
        val parent = parentPath.trim('/')
        return if (parent.isEmpty()) name else "$parent/$name"
    }

    @Suppress("ReturnCount")
    fun evaluate(
        parentPath: String,
        rawName: String,
        kinds: Set<MediaKind>,
        rules: DestinationRules,
        existingPaths: Collection<String>,
    ): NewFolderEvaluation {
        val parent = parentPath.trim('/')
        val name = rawName.trim()
        val problem = validateName(name)
        // An invalid name yields no path and an Empty check, without consulting the rules.
        if (problem != null) {
            return NewFolderEvaluation(parent, name, problem, null, DestinationCheck.Empty, false)
        }
        val path = joinPath(parent, name)
        // With no kinds, the typed check is skipped and the result is Empty.
        val check = if (kinds.isEmpty()) DestinationCheck.Empty else DestinationChecks.checkTyped(path, kinds, rules)
        // Existing folders are matched case-insensitively.
        val exists = existingPaths.any { it.trim('/').equals(path, ignoreCase = true) }
        return NewFolderEvaluation(parent, name, null, path, check, exists)
    }
}
