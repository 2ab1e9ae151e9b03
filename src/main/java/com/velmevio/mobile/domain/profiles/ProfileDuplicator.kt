package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.organize.IdGenerator

/**
 * Duplica um [profile]: nome com prefixo "Cópia de ", anti-colisão (sufixos (2), (3)…) contra os nomes
 * já existentes, sem diferenciar maiúsculas; id novo do perfil e de todas as regras. O resto é copiado.
 */
object ProfileDuplicator {
    const val COPY_PREFIX = "Cópia de "

    fun duplicate(profile: Profile, existingNames: Set<String>, ids: IdGenerator): Profile {
        val base = COPY_PREFIX + profile.name.trim()
        // Existing names are trimmed and lowercased before the check, so "  cópia de a " also
        // blocks "Cópia de A".
        val taken = existingNames.mapTo(HashSet()) { it.trim().lowercase() }
        var name = base
        var n = 2
        // Example: if "Cópia de A" and "Cópia de A (2)" are taken, the result is "Cópia de A (3)".
        while (name.lowercase() in taken) {
            name = "$base ($n)"
            n++
        }
        return profile.copy(
            id = ids.next(),
            name = name,
            rules = profile.rules.map { it.copy(id = ids.next()) },
        )
    }
}
