package com.velmevio.mobile.data.permissions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * The Android-side glue for media access: which manifest permissions to ask for, and how the OS's
 * answer maps to a [MediaAccess].
 *
 * All the version- and grant-dependent logic is delegated to the pure [MediaPermissions] object;
 * this class only reads the two real data sources — the OS SDK version and the runtime grant state
 * from [Context.checkSelfPermission].
 *
 * @property context used to query the live grant state.
 * @property sdkInt the device's API level; defaults to the real one.
 */
class AndroidMediaPermissions(
    private val context: Context,
    private val sdkInt: Int = Build.VERSION.SDK_INT,
) {
    /** The permissions to request on this device's API level. */
    fun permissionsToRequest(): List<String> = MediaPermissions.requiredPermissions(sdkInt)

    /**
     * The gallery's access level right now. Each requested permission is checked and the set of
     * granted ones is mapped through [MediaPermissions.access].
     */
    fun currentAccess(): MediaAccess {
        // Only the permissions requested for this API level are checked, so a grant outside that
        // list (for example storage read on 33+) never reaches the mapping. Each call queries the
        // OS again, so a revoke shows up on the next call.
        val granted = permissionsToRequest()
            .filter { permission ->
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            }
            .toSet()

        // The same sdkInt that built the request list is passed here, keeping the checked set and
        // the mapping rules in step.
        return MediaPermissions.access(sdkInt, granted)
    }
}
