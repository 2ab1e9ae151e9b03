/*
 * Checks whether a media item exists as a file under the primary storage root, on the IO
 * dispatcher. Other volumes get NOT_APPLICABLE, while a null root or any exception gives UNKNOWN.
 */
package com.velmevio.mobile.data.organize

import android.os.Environment
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Verifica a existência física pelo sistema de arquivos. O volume principal
 * mapeia para `Environment.getExternalStorageDirectory()`.
 */
class FilePhysicalNameProbe(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val primaryRoot: () -> File? = { Environment.getExternalStorageDirectory() },
) : PhysicalNameProbe {

    override suspend fun probe(volume: String, relativePath: String, displayName: String): PhysicalAnswer {
        if (volume != "external_primary") return PhysicalAnswer.NOT_APPLICABLE
        return withContext(ioDispatcher) {
            try {
                val root = primaryRoot() ?: return@withContext PhysicalAnswer.UNKNOWN
                // Plain concatenation, so relativePath must end with a separator: "DCIM/Cam/" +
                // "a.jpg" resolves to root/DCIM/Cam/a.jpg.
                val path = File(root, relativePath + displayName)
                if (path.exists()) PhysicalAnswer.PRESENT else PhysicalAnswer.NOT_SEEN
            } catch (e: CancellationException) {
                // Rethrown so that cancellation is not reported as UNKNOWN.
                throw e
            } catch (_: Exception) {
                PhysicalAnswer.UNKNOWN
            }
        }
    }
}
