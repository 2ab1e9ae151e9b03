/*
 * Builds three fixed demonstration profiles in code, all created disabled and all reading from the
 * camera folder on the primary external volume. samples() is the entry point: each private builder
 * assembles one Profile and its rules, using camera() for the source, destination() for the target
 * folder and cond() for each condition. destination() throws via error() when Destination.of
 * rejects a path, so a bad sample path surfaces as an exception while samples() runs rather than
 * as a stored profile. The two video profiles each hold one rule, while the photo profile holds
 * two rules at priorities 1 and 2 that split images by orientation.
 */
package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.DestinationResult

/**
 * Perfis-exemplo de demonstração, montados em código. Todos nascem desativados (enabled=false).
 */
object ProfileExamples {
    /**
     * Each call builds new Profile objects in the order Instagram, YouTube, photos, but their
     * profile and rule ids are fixed strings, so calling samples() twice gives profiles with equal
     * ids. Fresh ids for a stored copy would have to come from elsewhere, for example
     * ProfileDuplicator.duplicate, which draws new profile and rule ids from an IdGenerator.
     */
    fun samples(): List<Profile> = listOf(instagramVertical(), youtubeHorizontal(), photosByOrientation())

    /** Vídeos em retrato → Movies/Instagram/. */
    private fun instagramVertical(): Profile = Profile(
        id = "demo-instagram-retrato",
        name = "Exemplo: vídeos verticais",
        description = "Demonstração: vídeos em retrato vão para uma pasta de publicação.",
        enabled = false,
        sources = listOf(camera()),
        rules = listOf(
            Rule(
                id = "demo-video-retrato",
                name = "Vídeos em retrato",
                priority = 1,
                conditions = listOf(
                    cond(ConditionField.KIND, ConditionOperator.EQUALS, KindValue(MediaKind.VIDEO)),
                    cond(ConditionField.ORIENTATION, ConditionOperator.EQUALS, OrientationValue(Orientation.PORTRAIT)),
                ),
                destination = destination("Movies/Instagram/"),
            ),
        ),
    )

    /** Vídeos em paisagem → Movies/YouTube/. */
    private fun youtubeHorizontal(): Profile = Profile(
        id = "demo-youtube-paisagem",
        name = "Exemplo: vídeos horizontais",
        description = "Demonstração: vídeos em paisagem vão para uma pasta de envio.",
        enabled = false,
        sources = listOf(camera()),
        rules = listOf(
            Rule(
                id = "demo-video-paisagem",
                name = "Vídeos em paisagem",
                priority = 1,
                conditions = listOf(
                    cond(ConditionField.KIND, ConditionOperator.EQUALS, KindValue(MediaKind.VIDEO)),
                    cond(ConditionField.ORIENTATION, ConditionOperator.EQUALS, OrientationValue(Orientation.LANDSCAPE)),
                ),
                destination = destination("Movies/YouTube/"),
            ),
        ),
    )

    /** Fotos por orientação → Pictures/Retrato/ e Pictures/Paisagem/, incluindo subpastas da fonte. */
    private fun photosByOrientation(): Profile = Profile(
        id = "demo-fotos-orientacao",
        name = "Exemplo: fotos por orientação",
        description = "Demonstração: fotos separadas em retrato e paisagem, com subpastas.",
        enabled = false,
        sources = listOf(camera(includeSubfolders = true)),
        rules = listOf(
            Rule(
                id = "demo-foto-retrato",
                name = "Fotos em retrato",
                priority = 1,
                conditions = listOf(
                    cond(ConditionField.KIND, ConditionOperator.EQUALS, KindValue(MediaKind.IMAGE)),
                    cond(ConditionField.ORIENTATION, ConditionOperator.EQUALS, OrientationValue(Orientation.PORTRAIT)),
                ),
                destination = destination("Pictures/Retrato/"),
            ),
            Rule(
                id = "demo-foto-paisagem",
                name = "Fotos em paisagem",
                priority = 2,
                conditions = listOf(
                    cond(ConditionField.KIND, ConditionOperator.EQUALS, KindValue(MediaKind.IMAGE)),
                    cond(ConditionField.ORIENTATION, ConditionOperator.EQUALS, OrientationValue(Orientation.LANDSCAPE)),
                ),
                destination = destination("Pictures/Paisagem/"),
            ),
        ),
    )

    /**
     * includeSubfolders defaults to false, and only photosByOrientation passes true. The source
     * uses the same "external_primary" volume that destination() uses, and every sample
     * destination (Movies/Instagram/, Movies/YouTube/, Pictures/Retrato/, Pictures/Paisagem/) lies
     * outside DCIM/Camera, so no sample writes into its own source folder.
     */
    private fun camera(includeSubfolders: Boolean = false): ProfileSource =
        ProfileSource(FolderRef.of("external_primary", "DCIM/Camera"), includeSubfolders)

    /** Destino de exemplo; falha se o caminho for rejeitado. */
    private fun destination(path: String): Destination = when (val r = Destination.of("external_primary", path)) {
        is DestinationResult.Ok -> r.destination
        is DestinationResult.Rejected -> error("destino de exemplo inválido: $path (${r.error})")
    }

    // Monta a condição por Condition.of e exige que seja válida.
    private fun cond(field: ConditionField, operator: ConditionOperator, vararg values: ConditionValue): Condition =
        Condition.of(field, operator, values.toList()).requireValid()
}
