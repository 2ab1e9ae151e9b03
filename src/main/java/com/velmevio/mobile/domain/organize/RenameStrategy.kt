package com.velmevio.mobile.domain.organize

/**
 * Renomeação automática: `nome.ext` → `nome (1).ext`, `(2)`… até achar nome
 * livre. "Livre" é relativo a [isTaken]; quem chama consulta o
 * conjunto de nomes do destino.
 */
object RenameStrategy {

    fun nextAvailable(name: String, isTaken: (String) -> Boolean): String {
        require(name.isNotBlank()) { "nome vazio" }
        val dot = name.lastIndexOf('.')
        // Ponto inicial (`.oculto`) e final (`nome.`) não abrem extensão.
        val hasExtension = dot > 0 && dot < name.length - 1
        val base = if (hasExtension) name.substring(0, dot) else name
        val extension = if (hasExtension) name.substring(dot) else ""
        var index = 1
        // Ends only when isTaken rejects a candidate. Numbering always restarts at 1.
        while (true) {
            // "clip.mp4" gives "clip (1).mp4", ".oculto" gives ".oculto (1)", and "clip (1).mp4"
            // gives "clip (1) (1).mp4".
            val candidate = "$base ($index)$extension"
            if (!isTaken(candidate)) return candidate
            index++
        }
    }
}
