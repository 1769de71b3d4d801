/*
 * Defines the shared base for push messages. Each message carries a category, page type and push
 * type, and subclasses override createMsgData, getPriority, createView and isReadyToShow, which
 * otherwise throw NotImplementedError. Timing helpers read and write per-push-type timestamps in
 * PushSettings. loadImagePath asks the Flutter engine for an image path over a Pigeon callback,
 * and only the three enum names travel through a Parcel.
 */
package app.notification.message

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.push.FlutterEngineHolder
import app.push.PushSettings
import com.blankj.utilcode.util.Utils
import kjv.bible.daily.pigeon.PigeonMain
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import kotlinx.coroutines.suspendCancellableCoroutine
import common.Analytics
import common.DelayUtil
import notification.NotificationStyle
import z2.Checks
import kotlin.coroutines.resume
import kotlin.math.abs

open class BaseMessage(
    val category: Category,
    var pageType: PageType,
    val pushType: PushType,
) : Parcelable, StringSource {

    /**
     * Stays Int.MAX_VALUE until a caller assigns an order.
     */
    var sortOrder: Int = Int.MAX_VALUE

    open suspend fun createMsgData(extra: Any?): MessageData {
        throw NotImplementedError()
    }

    open fun isEnabled(): Boolean {
        return true
    }

    open suspend fun getPriority(): Int {
        throw NotImplementedError()
    }

    open fun isKeepAlive(): Boolean {
        return false
    }

    /** An important message also opens the head-up screen. */
    open fun isFullScreen(): Boolean = category == Category.IMPOTENT

    open fun bypassesLimit(): Boolean = false

    open fun createView(data: MessageData): NotificationStyle {
        throw NotImplementedError()
    }

    /**
     * Absolute gap between the stored last push time for this push type and now, so a stored time
     * later than now still gives a positive value.
     */
    fun getElapsedSince(now: Long): Long {
        return abs((PushSettings.getLastPushTime(pushType) - now))
    }

    open suspend fun isReadyToShow(
        now: Long,
        timeOfDay: Long,
        lastPushTime: Long
    ): Boolean {
        throw NotImplementedError()
    }

    /**
     * Logs and saves at most once per calendar day per push type; once the stored up time is
     * today, later calls do nothing.
     */
    fun recordShowTime() {
        if (!Checks.isToday(PushSettings.getLastPushUpTime(pushType))) {
            Analytics.logEventWithValue("push_day_show_time_up", Analytics.pushTypeName(pushType))
            PushSettings.saveLastPushUpTime(System.currentTimeMillis(), pushType)
        }
    }

    fun isDueToday(): Boolean {
        return !Checks.isToday(PushSettings.getLastPushTime(pushType))
    }

    /**
     * The callback runs before the push time is saved, so if it throws, the time is not stored.
     */
    open fun markShown(when0: Long, func: (Any?) -> Unit) {
        func(null)
        PushSettings.saveLastPushTime(when0, pushType)
    }

    fun isInHourRange(now: Long, startHour: Int, endInclusiveHour: Int): Boolean {
        // The start hour is included and the end hour excluded, and now must be a time of day in
        // milliseconds. With 6 and 16, six hours is in range and sixteen hours is not, and equal
        // hours give an empty range.
        if (startHour > endInclusiveHour) {
            return false
        }
        val fromTime = DelayUtil.getHourMillis() * startHour
        val endT = DelayUtil.getHourMillis() * endInclusiveHour
        return now < endT && fromTime <= now
    }

    /**
     * Returns an empty string when no Flutter engine is held or Flutter replies null; otherwise it
     * suspends until the reply arrives.
     */
    suspend fun loadImagePath(): String {
        val main = FlutterEngineHolder.flutterMain
        return main?.let {
            return suspendCancellableCoroutine { continuation ->
                main.getRandomPushImgPath(object : PigeonMain.FlutterMain.Reply<String> {
                    override fun reply(path: String?) {
                        if (path == null) {
                            Analytics.logEvent("Android_getfail_fromflutter")

                            continuation.resume("")
                        } else {
                            continuation.resume(path)
                        }
                    }
                });
            }
        } ?: ""
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the three enum names in the same order that CREATOR reads them.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(category.name)
        out.writeString((pageType.name))
        out.writeString((pushType.name))
    }

    fun createBundle(): Bundle {
        // Uses the application class loader so parcelable values put in the bundle can be
        // unmarshalled.
        return Bundle(Utils.getApp().classLoader)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseMessage> =
            object : Parcelable.Creator<BaseMessage> {
                // Always rebuilds a plain BaseMessage, whatever subclass was written; a missing or
                // unknown name throws.
                override fun createFromParcel(parcel: Parcel): BaseMessage {
                    return BaseMessage(
                        Category.valueOf(parcel.readString()!!),
                        PageType.valueOf(parcel.readString()!!),
                        PushType.valueOf(parcel.readString()!!)
                    )
                }

                override fun newArray(size: Int): Array<BaseMessage?> {
                    return arrayOfNulls(size)
                }
            }
    }

}
