package app.notification.message

import app.push.PushSettings
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import notification.AuthorNotification

/** A Bible verse with its reference, once a day in the daytime; its head-up screen is the reading layout. */
class BibleWordMessage : BaseMessage(Category.IMPOTENT, PageType.VERSE, PushType.READ_BIBLE) {

    override suspend fun createMsgData(extra: Any?): MessageData {
        val push = PushSettings.bibleWordPush
        // A random entry is split on "--". For "Verse text--John 3:16", the content is "Verse
        // text" and the author is "John 3:16". Without "--", the author is "".
        val split = getString(push.contentIds.random()).split("--")
        val bundle = createBundle()
        bundle.putString("KEY_BTN", getString(push.btnTextRes))
        bundle.putString("KEY_AUTHOR", split.getOrElse(1) { "" })
        return MessageData(this, getString(push.titleRes), split[0], push.notificationIconPath, loadImagePath(), bundle)
    }

    override suspend fun isReadyToShow(now: Long, timeOfDay: Long, lastPushTime: Long): Boolean {
        // Shown only in the 8 to 22 hour range and once per day; recordShowTime uses up today's
        // turn only when this returns true.
        if (!isInHourRange(timeOfDay, 8, 22) || !isDueToday()) return false
        recordShowTime()
        return true
    }

    override fun createView(data: MessageData) = AuthorNotification(this, data)

    override suspend fun getPriority() = 5
}
