/*
 * When the user unlocks the screen (ACTION_USER_PRESENT), NotifyManager.checkNow runs immediately;
 * any other action or a null intent is ignored.
 */
package app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.push2.NotifyManager

class ScreenStatusReceiver : BroadcastReceiver() {
    /**
     * 用户解锁屏幕时回调
     */
    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        if (intent?.action == Intent.ACTION_USER_PRESENT) {
            Log.d("ScreenStatusReceiver", "onReceive: user present")
            NotifyManager.checkNow()
        }
    }

    companion object
}
