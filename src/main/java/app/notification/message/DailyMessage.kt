/*
 * Builds the keep-alive daily verse message. Its content and author come from a random string
 * resource split on "--", and readiness depends on the local hour and the time since the last
 * push. It keeps the notification alive, reports the highest priority value, and reports itself as
 * not enabled.
 */
package app.notification.message

import app.push.PushSettings
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import common.DelayUtil
import common.TimeZoneProvider
import notification.KeepNotification
import kotlin.math.abs

class DailyMessage : BaseMessage(
    Category.KEEP_LIVE, PageType.VERSE, PushType.DAILY
) {
    override suspend fun createMsgData(extra: Any?): MessageData {
        val push = PushSettings.bibleWordPush
        // For "A--B", content is A and author is B. Text without the separator leaves the author
        // empty, and any parts after the second are dropped.
        val split = getString(push.contentIds.random()).split("--")
        val content = if (0 in split.indices) split[0] else ""
        val author = if (1 in split.indices) split[1] else ""

        val title = getString(push.titleRes)
        val bigIconPath = push.notificationIconPath
        val path = loadImagePath()

        val bundle = createBundle()
        bundle.putString("KEY_BTN", getString(push.btnTextRes))
        bundle.putString("KEY_AUTHOR", author)
        bundle.putString("KEY_CONTENT", content)
        return MessageData(
            this,
            title,
            content,
            bigIconPath,
            path,
            bundle
        )
    }

    override suspend fun isReadyToShow(
        now: Long,
        timeOfDay: Long,
        lastPushTime: Long
    ): Boolean {
        val nowTime = TimeZoneProvider.toLocal(PushSettings.getNowTime())
        // Between hours 0 and 7, and between 22 and 24, at least one hour must have passed since
        // lastPushTime; between 7 and 22, thirty minutes is enough.
        val result = if (isInHourRange(nowTime, 0, 7)) {
            getElapsedFromNow(lastPushTime) >= DelayUtil.getHourMillis()
        } else if (isInHourRange(nowTime, 7, 22)) {
            getElapsedFromNow(lastPushTime) >= DelayUtil.getMinuteMillis() * 30
        } else if (isInHourRange(nowTime, 22, 24)) {
            getElapsedFromNow(lastPushTime) >= DelayUtil.getHourMillis()
        } else {
            false
        }
        // The show time is logged only when the message will be shown.
        if (result) {
            recordShowTime()
        }
        return result
    }


    override fun createView(data: MessageData): KeepNotification {
        return KeepNotification(this, data)
    }

    // Distance between the given time and the current time.
    fun getElapsedFromNow(time: Long): Long {
        // Uses PushSettings.getNowTime rather than the system clock, the same clock isReadyToShow
        // reads.
        return abs(PushSettings.getNowTime() - time)
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun isKeepAlive(): Boolean {
        return true
    }

    override suspend fun getPriority(): Int {
        return Int.MAX_VALUE
    }
}
