/*
 * Decides whether the evening push may show, then builds its button notification data from the
 * night push settings. isReadyToShow requires the 16 to 24 hour range and a push that is due
 * today. It then records the show time and suspends until the Flutter side answers
 * isTodayNightAmen over Pigeon. A true answer suppresses the message, and a missing answer lets it
 * show. createMsgData picks a random content text and adds only button text to the bundle, with no
 * icon.
 */
package app.notification.message

import common.Analytics
import app.push.FlutterEngineHolder
import app.push.PushSettings
import kotlinx.coroutines.suspendCancellableCoroutine
import kjv.bible.daily.pigeon.PigeonMain
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import kotlinx.coroutines.CancellableContinuation
import notification.ButtonNotification
import kotlin.coroutines.resume
import kotlin.reflect.typeOf

class NightMessage : BaseMessage(Category.IMPOTENT, PageType.NIGHT, PushType.NIGHT) {

    override suspend fun isReadyToShow(now: Long, timeOfDay: Long, lastPushTime: Long): Boolean {
        if (!isInHourRange(timeOfDay, 16, 24) || !isDueToday()) return false

        // The show time is recorded before the Flutter answer arrives, even if that answer then
        // blocks the message.
        recordShowTime()

        // Without the Flutter side there is nothing to ask, so the message is shown
        val main = FlutterEngineHolder.flutterMain ?: return true
        // Negated: a true isTodayNightAmen reply makes the message not ready. The coroutine waits
        // until the reply arrives or the caller cancels it.
        return !suspendCancellableCoroutine {
            NightAmenQuery.query(main, NightReplyCallback(it, false))
        }
    }

    override fun createView(data: MessageData) = ButtonNotification(this, data)

    override suspend fun getPriority() = 2

    override suspend fun createMsgData(anyData: Any?): MessageData {
        val pushContent = PushSettings.nightPush
        val title = getString(pushContent.titleRes)
        // If contentIds is empty, random() throws NoSuchElementException.
        val content = getString(pushContent.contentIds.random())
        val appIconPath =pushContent.notificationIconPath
        val imgPath = loadImagePath()
        val bundle = createBundle().apply {
            putString("KEY_BTN", getString(pushContent.btnTextRes))
        }

        return MessageData(this, title, content, appIconPath,imgPath, bundle)
    }

    private object NightAmenQuery {
        fun query(main: PigeonMain.FlutterMain, reply: PigeonMain.FlutterMain.Reply<Boolean>) {
            main.isTodayNightAmen(reply)
        }
    }

    /**
     * def is false here, so a null answer resumes with false and the message is shown.
     */
    private class NightReplyCallback(val continuation: CancellableContinuation<Boolean>, val def: Boolean) : PigeonMain.FlutterMain.Reply<Boolean> {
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
