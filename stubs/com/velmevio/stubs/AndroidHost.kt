// The one entry point of the stand-ins for what Robolectric lacks (MediaStore, consent dialogs, AndroidKeyStore,
// NSD, geocoder, video metadata, QR scanner): install() puts them in place for one test or one start of the app.
// The shadows (ActivityStandIn, NsdStandIn, GeocoderStandIn) are registered in src/test/resources/robolectric.properties.
package com.velmevio.stubs

import android.Manifest
import android.app.Application
import android.net.Uri
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder

object AndroidHost {
    /** When true the consent dialog refuses (RESULT_CANCELED, nothing changes); otherwise it allows. */
    @JvmStatic
    @Volatile
    var refuseConsent = false

    /** The text the QR scanner reads (e.g. the desktop stand-in's qrPayload()); null cancels the scan. */
    @JvmStatic
    @Volatile
    var scannerText: String? = null

    /** The sample items' URIs, in SampleMedia.SAMPLES order. */
    @JvmStatic
    var samples: List<Uri> = emptyList()
        private set

    /**
     * Mounts the primary volume, registers the MediaStore stand-in with the sample media, installs the keystore
     * provider, forgets earlier NSD services and, if [grantPermissions], grants the media read and location
     * permissions. Switches go back to allow / no scanner text.
     */
    @JvmStatic
    @JvmOverloads
    fun install(app: Application, grantPermissions: Boolean = true): MediaStoreStandIn {
        refuseConsent = false
        scannerText = null
        val volume = StorageVolumeBuilder(
            "emulated;0",
            Environment.getExternalStorageDirectory(),
            "Armazenamento interno",
            Process.myUserHandle(),
            Environment.MEDIA_MOUNTED,
        ).setIsPrimary(true).setIsEmulated(true).build()
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(volume)
        val store = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        samples = SampleMedia.write(app, store)
        KeyStoreStandIn.install()
        NsdStandIn.clear()
        if (grantPermissions) {
            shadowOf(app).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_MEDIA_LOCATION,
            )
        }
        return store
    }
}
