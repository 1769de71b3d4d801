/*
 * Builds and gates a nightly wish notification. isReadyToShow passes only between hours 20 and 24
 * when isDueToday holds, records the show time, then asks the Flutter side via
 * isTodayEnterNightWish and shows only when that answer is false. createMsgData assembles the
 * title, content, icon, image and button bundle that createView passes to ButtonIconNotification.
 */
package app.notification.message

import android.os.Bundle
import common.Analytics
import app.push.FlutterEngineHolder
import app.push.PushSettings
import kjv.bible.daily.pigeon.PigeonMain
import kjv.bible.daily.pigeon.PigeonNotification
import kjv.bible.daily.verse.prayer.R
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import notification.ButtonIconNotification

class NightWishMessage : BaseMessage(Category.IMPOTENT, PigeonNotification.PageType.WISH, PigeonNotification.PushType.NIGHT_WISH) {

    override suspend fun isReadyToShow(now: Long, timeOfDay: Long, lastPushTime: Long): Boolean {
        if (!isInHourRange(timeOfDay, 20, 24) || !isDueToday()) {
            return false
        }
        // The show time is recorded before the Flutter check, so it is stored even when that check
        // later blocks the message.
        recordShowTime()

        // 对flutter接口进行判断，判断夜祷中是否未到睡眠区间
        val main = FlutterEngineHolder.flutterMain
        // With no Flutter engine the check is skipped and the message shows.
        if (main == null) {
            return true
        }
        // Suspends until Flutter replies. A null reply is logged and counted as false, which lets
        // the message show.
        val result = suspendCancellableCoroutine<Boolean> {
            main.isTodayEnterNightWish(object : PigeonMain.FlutterMain.Reply<Boolean?> {
                override fun reply(t: Boolean?) {
                    if (t == null) {
                        Analytics.logEvent("Android_getfail_fromflutter")
                        it.resume(false)
                    } else {
                        it.resume(t)
                    }
                }
            })
        }
        return !result
    }

    override suspend fun getPriority() = 7

    override fun createView(data: MessageData) = ButtonIconNotification(this, data)

    override suspend fun createMsgData(userInfo: Any?): MessageData {
        val setting = PushSettings.nightPrayPush
        val title = getString(setting.titleRes)
        // random() throws if contentIds is empty.
        val content = getString(setting.contentIds.random())
        val iconPath = setting.notificationIconPath

        val imgPath = loadImagePath()

        val dataBundle = createBundle()
        dataBundle.putString("KEY_BTN", getString(setting.btnTextRes))
        dataBundle.putInt("KEY_BTN_ICON", R.drawable.life)

        return MessageData(this, title, content, iconPath, imgPath, dataBundle)
    }
}
