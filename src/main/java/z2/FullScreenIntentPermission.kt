package z2

import android.app.NotificationManager
import android.os.Build
import com.blankj.utilcode.util.Utils

/** Whether a push may open its full-screen head-up screen: from Android 14 the user grants it. */
object FullScreenIntentPermission {
    /**
     * Below API 34 there is nothing to grant, so the system service is never asked.
     */
    fun isGranted(): Boolean = Build.VERSION.SDK_INT < 34 ||
        Utils.getApp().getSystemService(NotificationManager::class.java)!!.canUseFullScreenIntent()
}
