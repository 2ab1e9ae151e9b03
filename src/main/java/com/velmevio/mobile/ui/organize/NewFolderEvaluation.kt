package com.velmevio.mobile.ui.organize

/**
 * Creation preview: the validated name, the path composed under the parent, the destination check
 * for that path, and whether a folder already exists at the target.
 */
data class NewFolderEvaluation(
    val parentPath: String,
    val name: String,
    val nameProblem: NewFolderNameProblem?,
    val path: String?,
    val check: DestinationCheck,
    val alreadyExists: Boolean,
) {
    val canCreate: Boolean
        get() = nameProblem == null && check is DestinationCheck.Valid
}
