/*
 * Decides whether the morning wish push may show, then builds its button-and-icon notification
 * data from the morning prayer push settings. isReadyToShow first checks the hour range and
 * whether the message is due today. It then records the show time and suspends until the Flutter
 * side replies through a Pigeon callback. A true reply suppresses the message, and a missing reply
 * lets it show. createMsgData picks a random content text and puts the button text and icon into
 * the bundle.
 */
package app.notification.message

import common.Analytics
import app.push.FlutterEngineHolder
import app.push.PushSettings
import kotlinx.coroutines.suspendCancellableCoroutine
import kjv.bible.daily.pigeon.PigeonMain
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import kjv.bible.daily.verse.prayer.R
import kotlinx.coroutines.CancellableContinuation
import notification.ButtonIconNotification
import kotlin.coroutines.resume
import kotlin.reflect.typeOf

class MorningWishMessage : BaseMessage(Category.IMPOTENT, PageType.WISH, PushType.MORNING_WISH) {

    override suspend fun isReadyToShow(now: Long, timeOfDay: Long, lastPushTime: Long): Boolean {
        if (!isInHourRange(timeOfDay,7,12) || !isDueToday()) return false

        // This runs before Flutter answers, so the show time is recorded even when the reply later
        // suppresses the message.
        recordShowTime()

        // Without the Flutter side there is nothing to ask, so the message is shown
        val main = FlutterEngineHolder.flutterMain ?: return true
        // The result is negated: when isTodayEnterMorningWish answers true the message is not
        // ready, and when it answers false the message is shown. The coroutine stays suspended
        // until the reply resumes it or the caller cancels it.
        return !suspendCancellableCoroutine {
            MorningEnterQuery.query(main, MorningReplyCallback(it, false))
        }
    }

    override fun createView(data: MessageData) = ButtonIconNotification(this, data)

    override suspend fun getPriority() = 6

    override suspend fun createMsgData(anyData: Any?): MessageData {
        val pushContent = PushSettings.morningPrayPush
        val title = getString(pushContent.titleRes)
        // random() throws NoSuchElementException if contentIds is empty.
        val content = getString(pushContent.contentIds.random())
        val appIconPath =pushContent.notificationIconPath
        val imgPath = loadImagePath()
        val bundle = createBundle().apply {
            putString("KEY_BTN", getString(pushContent.btnTextRes))
            putInt("KEY_BTN_ICON", R.drawable.happy)
        }

        return MessageData(this, title, content, appIconPath,imgPath, bundle)
    }

    private object MorningEnterQuery {
        fun query(main: PigeonMain.FlutterMain, reply: PigeonMain.FlutterMain.Reply<Boolean>) {
            main.isTodayEnterMorningWish(reply)
        }
    }

    /**
     * def is passed as false, so a reply without an answer resumes with false and the message is
     * shown.
     */
    private class MorningReplyCallback(val continuation: CancellableContinuation<Boolean>, val def: Boolean) : PigeonMain.FlutterMain.Reply<Boolean> {
        override fun reply(answer: Boolean?) {
            // A missing answer falls back to the default value
            if (answer == null && !typeOf<Boolean>().isMarkedNullable){
                Analytics.logEvent("Android_getfail_fromflutter")
                continuation.resume(def)
            }else
            continuation.resume(answer as Boolean)
        }
    }
}
