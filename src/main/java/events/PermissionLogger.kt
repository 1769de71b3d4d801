package events

import android.os.Bundle

/** Where EventLogger sends the permission events (set at app start). */
fun interface PermissionLogger {
    fun log(id: PermissionEvents, bundle: Bundle?)
}
