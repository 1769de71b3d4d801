package permission

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.permissions.PermissionPrefs

class PermissionStatus private constructor() {

    fun isNotificationGranted(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** The user's own answer in ConfirmPermissionDialog: the system does not tell. */
    fun isAutoStartGranted(context: Context): Boolean =
        PermissionPrefs.getFlag(context, "auto_start_switch")

    companion object {
        val instance = PermissionStatus()
    }
}
