package z2

import common.DelayUtil
import java.util.TimeZone

/** Date checks on the app's clock (System.currentTimeMillis, which the host's clock sets). */
object Checks {
    /** Whether the time falls on today's local date; 0 (never) does not. */
    fun isToday(time: Long): Boolean = localDay(time) == localDay(System.currentTimeMillis())

    private fun localDay(time: Long) = Math.floorDiv(time + TimeZone.getDefault().getOffset(time), DelayUtil.dayMillis())
}
