package com.velmevio.mobile.data.organize

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import android.content.IntentSender
import com.velmevio.mobile.domain.organize.AuthorizationResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Owner of a launcher for scoped-storage consent intents, shared by
 * [ActivityWriteRequestPort], [ActivityTrashRequestPort] and
 * [ActivityDeleteRequestPort]. Launches are funnelled through [WriteResultBridge].
 *
 * The owner calls [register] with the host activity and [unregister] when it goes away.
 */
class ActivityResultWriteLauncher(
    uiDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
) {
    private val bridge = WriteResultBridge<IntentSenderRequest>(uiDispatcher)

    /** Registers the launcher on [activity] and attaches it to the bridge. */
    fun register(activity: ComponentActivity) {
        // registerForActivityResult must run before the activity is started, so call register
        // early, such as in onCreate.
        val launcher = activity.registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult(),
        ) { result ->
            bridge.onResult(result.resultCode == Activity.RESULT_OK)
        }
        // The bridge keeps only this launch function, not the activity itself.
        bridge.attach { request -> launcher.launch(request) }
    }

    /**
     * Call when the host activity goes away so the bridge drops the launcher registered on it.
     */
    fun unregister() = bridge.detach()

    suspend fun launch(intentSender: IntentSender): AuthorizationResult =
        bridge.launch(IntentSenderRequest.Builder(intentSender).build())
}
