package com.velmevio.mobile.data.organize

/**
 * Porta que pergunta se existe um arquivo com o nome físico dado no volume e
 * caminho relativo informados.
 */
interface PhysicalNameProbe {
    suspend fun probe(volume: String, relativePath: String, displayName: String): PhysicalAnswer
}
