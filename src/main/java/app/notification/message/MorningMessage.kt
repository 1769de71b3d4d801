/*
 * Builds the daytime button notification from dayPush resources and an image path from Flutter. It
 * becomes ready at most once per day between hours 6 and 16. It is not shown when Flutter reports
 * that today's morning amen is already done.
 */
package app.notification.message

import app.push.FlutterEngineHolder
import app.push.PushSettings
import kjv.bible.daily.pigeon.PigeonMain
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import kotlinx.coroutines.suspendCancellableCoroutine
import common.Analytics
import notification.ButtonNotification
import kotlin.coroutines.resume

class MorningMessage : BaseMessage(
    Category.IMPOTENT,
    PageType.DAY,
    PushType.DAY
) {
    override suspend fun createMsgData(extra: Any?): MessageData {
        val push = PushSettings.dayPush
        val title = getString(push.titleRes)
        val content = getString(push.contentIds.random())
        val bigIconPath = push.notificationIconPath

        val path = loadImagePath()
        val bundle = createBundle()
        bundle.putString("KEY_BTN", getString(push.btnTextRes))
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
        //记录一下显示时间
        if (!isInHourRange(timeOfDay, 6, 16) || !isDueToday()) {
            return false;
        }
        // The time is recorded before Flutter is asked, so it is logged even when amen turns out
        // true and the message is skipped.
        recordShowTime()
        val main = FlutterEngineHolder.flutterMain
        var amen = false;
        // With no Flutter engine, or a null reply, amen stays false and the message is shown.
        if (main != null) {
            amen = suspendCancellableCoroutine { continuation ->
                main.isTodayMorningAmen(object : PigeonMain.FlutterMain.Reply<Boolean> {
                    override fun reply(it: Boolean?) {
                        if (it == null) {
                            Analytics.logEvent("Android_getfail_fromflutter")

                            continuation.resume(false)
                        } else {
                            continuation.resume(it)
                        }
                    }

                })
            }
        }

        return !amen
    }


    override fun createView(data: MessageData): ButtonNotification {
        return ButtonNotification(this, data)
    }

    override suspend fun getPriority(): Int {
        return 1;
    }
}
