package com.velmevio.mobile.domain.organize

import com.velmevio.mobile.domain.media.MediaKind

/**
 * 寫入目的地規則。
 *
 *   - 允許 volume：預設只有 primary external storage（`"external_primary"`），其餘一律 reject。
 *   - 可寫頂層資料夾：依 [MediaKind] 分桶。
 *     相對路徑首段（第一個 `/` 之前的部分）必須在該類別允許集合內，
 *     否則 reject（[DestinationError.NotAllowed]）。
 *
 * 以構造參數注入 allowed volumes / top-level 表，預設見 [PRIMARY_VOLUME] 與 [DEFAULT_ALLOWED_TOP_LEVEL]。
 */
class DestinationRules(
    /** 允許的 volumeName 集合。預設只有 primary external storage（"external_primary"）。 */
    val supportedVolumes: Set<String> = setOf(PRIMARY_VOLUME),
    /** 依 [MediaKind] 分桶的允許頂層集合（相對路徑首段，大小寫不敏感比對）。 */
    val allowedTopLevel: Map<MediaKind, Set<String>> = DEFAULT_ALLOWED_TOP_LEVEL,
) {

    /**
     * 於 [kind] 下驗證 [destination] 是否合法。
     * - volume 不在 [supportedVolumes] → [DestinationError.UnsupportedVolume]
     * - 頂層不在該 MediaKind 的允許集合 → [DestinationError.NotAllowed]
     * - 頂層合法 → [DestinationResult.Ok]（回傳原 [destination]）。
     */
    fun validateFor(kind: MediaKind, destination: Destination): DestinationResult {
        // Volume is checked first, so an unsupported volume is rejected as UnsupportedVolume even
        // if its top-level folder would pass.
        if (destination.volume !in supportedVolumes) {
            return DestinationResult.Rejected(DestinationError.UnsupportedVolume(destination.volume, supportedVolumes))
        }
        // A kind with no entry in allowedTopLevel gets an empty set, so every destination for it
        // is rejected as NotAllowed.
        val allowed = allowedTopLevel[kind].orEmpty()
        // 首段（無斜線時首段即 relativePath 本身）。
        val topLevel = destination.relativePath.substringBefore('/')
        // 不分大小寫比對。
        return if (allowed.any { it.equals(topLevel, ignoreCase = true) }) {
            DestinationResult.Ok(destination)
        } else {
            // Example with defaults: "Movies/clips" under IMAGE has top level "Movies", which is
            // not in the IMAGE set, so it is rejected.
            DestinationResult.Rejected(DestinationError.NotAllowed(kind, allowed))
        }
    }

    companion object {
        /** primary external storage 的 volume 名稱。 */
        const val PRIMARY_VOLUME = "external_primary"

        /**
         * 依 [MediaKind] 分桶的預設允許頂層集合（構造時可注入自訂）。
         * - image：Pictures / DCIM / Download / Documents
         * - video：Movies / DCIM / Download / Documents
         */
        val DEFAULT_ALLOWED_TOP_LEVEL: Map<MediaKind, Set<String>> = mapOf(
            MediaKind.IMAGE to setOf("Pictures", "DCIM", "Download", "Documents"),
            MediaKind.VIDEO to setOf("Movies", "DCIM", "Download", "Documents"),
        )
    }
}
