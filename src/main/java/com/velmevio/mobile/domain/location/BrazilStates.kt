package com.velmevio.mobile.domain.location

import java.text.Normalizer

/**
 * The Brazilian federative units, looked up by two-letter code or by name.
 *
 * The code is the key and the name is a folded lookup into it.
 */
object BrazilStates {

    val ALL: List<BrazilState> = listOf(
        BrazilState("AC", "Acre"),
        BrazilState("AL", "Alagoas"),
        BrazilState("AP", "Amapá"),
        BrazilState("AM", "Amazonas"),
        BrazilState("BA", "Bahia"),
        BrazilState("CE", "Ceará"),
        BrazilState("DF", "Distrito Federal"),
        BrazilState("ES", "Espírito Santo"),
        BrazilState("GO", "Goiás"),
        BrazilState("MA", "Maranhão"),
        BrazilState("MT", "Mato Grosso"),
        BrazilState("MS", "Mato Grosso do Sul"),
        BrazilState("MG", "Minas Gerais"),
        BrazilState("PA", "Pará"),
        BrazilState("PB", "Paraíba"),
        BrazilState("PR", "Paraná"),
        BrazilState("PE", "Pernambuco"),
        BrazilState("PI", "Piauí"),
        BrazilState("RJ", "Rio de Janeiro"),
        BrazilState("RN", "Rio Grande do Norte"),
        BrazilState("RS", "Rio Grande do Sul"),
        BrazilState("RO", "Rondônia"),
        BrazilState("RR", "Roraima"),
        BrazilState("SC", "Santa Catarina"),
        BrazilState("SP", "São Paulo"),
        BrazilState("SE", "Sergipe"),
        BrazilState("TO", "Tocantins"),
    )

    private val PREFIXES = listOf("estado de ", "estado do ", "estado da ", "state of ")
    private const val SUFFIX = " state"

    private val byCode = ALL.associateBy { it.code }

    /**
     * Keys are stored folded, so every lookup must fold its input the same way.
     */
    private val byName: Map<String, BrazilState> = buildMap {
        for (state in ALL) put(fold(state.name), state)
        // getValue throws if DF is ever removed from ALL, which would fail the whole object's
        // initialization.
        put(fold("Federal District"), byCode.getValue("DF"))
    }

    /**
     * Uppercased, so "sp" finds São Paulo.
     */
    fun findByCode(code: String): BrazilState? = byCode[code.uppercase()]

    /**
     * Resolves an admin area reported by a geocoder: a two-letter code, or a
     * state name optionally wrapped in "estado de …", "state of …" or "… state".
     * The English name "Federal District" is also accepted.
     */
    fun fromAdminArea(raw: String?): BrazilState? {
        if (raw == null) return null
        val trimmed = raw.trim()
        // A two-letter code answers directly.
        if (trimmed.length == 2 && trimmed.all { it.isLetter() }) {
            // Two letters that are not a known code fall through to the name lookup instead of
            // returning null.
            byCode[trimmed.uppercase()]?.let { return it }
        }

        var folded = fold(trimmed)
        // At most one prefix is removed; the break stops a second prefix from also being stripped.
        for (prefix in PREFIXES) {
            if (folded.startsWith(prefix)) {
                folded = folded.removePrefix(prefix)
                break
            }
        }
        // The suffix is checked after the prefix, so "State of Bahia state" reduces to "bahia".
        if (folded.endsWith(SUFFIX)) folded = folded.removeSuffix(SUFFIX)
        return byName[folded]
    }

    /**
     * Lowercases, drops diacritics and collapses spaces, so that
     * "São  Paulo" and "SAO PAULO" are the same key. This is why the accented
     * names above don't need to appear a second time without accents.
     */
    internal fun fold(text: String): String {
        val decomposed = Normalizer.normalize(text, Normalizer.Form.NFD)
        // NFD splits "ã" into "a" plus a combining tilde, which \p{Mn} then removes.
        return decomposed.replace(Regex("\\p{Mn}+"), "")
            .lowercase()
            .trim()
            .replace(Regex("\\s+"), " ")
    }
}
