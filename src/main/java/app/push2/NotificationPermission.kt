/*
 * Reports whether notifications are enabled for the app, and returns true if the check throws.
 */
package app.push2

import android.content.Context

import androidx.core.app.NotificationManagerCompat

object NotificationPermission {

    fun areNotificationsEnabled(context: Context): Boolean {
        return try {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }
}
