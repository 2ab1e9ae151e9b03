// Stands in for two system screens an activity launches for a result, which Robolectric only records: the MediaStore
// consent dialog (write, trash and delete requests started through startIntentSenderForResult) and the camera QR
// scanner (zxing-android-embedded's CaptureActivity started through startActivityForResult). Each is answered on the
// main looper as the system would; AndroidHost.refuseConsent and AndroidHost.scannerText steer the answers.
package com.velmevio.stubs

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.zxing.client.android.Intents
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboIntentSender
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowPendingIntent
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@Implements(Activity::class)
class ActivityStandIn : ShadowActivity() {

    @Implementation
    override fun startIntentSenderForResult(
        intentSender: IntentSender,
        requestCode: Int,
        fillInIntent: Intent?,
        flagsMask: Int,
        flagsValues: Int,
        extraFlags: Int,
        options: Bundle?,
    ) {
        super.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options)
        // Only MediaStore consent requests get an answer here; any other intent sender is just
        // recorded, whereas on a device the launched screen would return its own result.
        val pending = (intentSender as? RoboIntentSender)?.pendingIntent ?: return
        val request = Shadow.extract<ShadowPendingIntent>(pending).savedIntent
        if (request?.action != MediaStoreStandIn.ACTION_CONSENT) return
        val refuse = AndroidHost.refuseConsent
        Handler(Looper.getMainLooper()).post {
            if (!refuse) {
                @Suppress("DEPRECATION")
                val uris = request.getParcelableArrayListExtra<Uri>(MediaStoreStandIn.EXTRA_URIS).orEmpty()
                MediaStoreStandIn.current.grant(request.getStringExtra(MediaStoreStandIn.EXTRA_METHOD)!!, uris)
            }
            callOnActivityResult(requestCode, if (refuse) Activity.RESULT_CANCELED else Activity.RESULT_OK, null)
        }
    }

    @Implementation
    protected fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        if (intent.action != Intents.Scan.ACTION) {
            reflector(DirectActivity::class.java, realActivity).startActivityForResult(intent, requestCode, options)
            return
        }
        val text = AndroidHost.scannerText
        Handler(Looper.getMainLooper()).post {
            if (text == null) {
                callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null)
            } else {
                val data = Intent(Intents.Scan.ACTION)
                    .putExtra(Intents.Scan.RESULT, text)
                    .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE")
                callOnActivityResult(requestCode, Activity.RESULT_OK, data)
            }
        }
    }

    @ForType(Activity::class)
    interface DirectActivity {
        @Direct
        fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?)
    }
}
