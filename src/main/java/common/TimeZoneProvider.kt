package common

import com.blankj.utilcode.util.Utils
import java.util.TimeZone

/** Local time of day, the unit of the push hour windows. */
object TimeZoneProvider {
    /** Milliseconds since local midnight, now. */
    fun millisOfDay(): Long = toLocal(System.currentTimeMillis())

    /** Milliseconds since local midnight at the given time. */
    fun toLocal(time: Long): Long =
        Math.floorMod(time + TimeZone.getDefault().getOffset(time), DelayUtil.dayMillis())

    /** Time since the app was installed. */
    fun elapsedSinceInstall(): Long {
        val app = Utils.getApp()
        return System.currentTimeMillis() - app.packageManager.getPackageInfo(app.packageName, 0).firstInstallTime
    }
}
