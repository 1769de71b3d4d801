/*
 * Forwards permission events to the logger given to setLogger; with no logger set, logEvent does
 * nothing, and logger failures are only printed.
 */
package app.permissions

import android.os.Bundle
import events.PermissionEvents
import events.PermissionLogger

object EventLogger {

    private var logger: PermissionLogger? = null

    fun logEvent(id: PermissionEvents, bundle: Bundle?) {
        kotlin.runCatching {
            logger?.log(id, bundle)
        }.onFailure { it.printStackTrace() }
    }

    fun setLogger(newLogger: PermissionLogger?) {
        logger = newLogger
    }
}
