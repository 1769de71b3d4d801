/*
 * Binds the style-3 notification layouts and adds an author line, taken from the KEY_AUTHOR bundle
 * entry, to the two expanded views. Each override first fills title and content, through the base
 * class or setTitleAndContent, and then adds the author where the layout has one. The collapsed
 * views get only the base binding.
 */
package notification

import android.widget.RemoteViews
import app.notification.message.BaseMessage
import app.notification.message.MessageData
import kjv.bible.daily.verse.prayer.R

class AuthorNotification(message: BaseMessage, data: MessageData) :
    NotificationStyle(
        message,
        data,
        R.layout.notification_bible_normal_style_3,
        R.layout.notification_bible_expand_style_3,
        R.layout.notification_bible_normal_12_style_3,
        R.layout.notification_bible_expand_12_style_3) {
    /**
     * Read once when the object is built; null when the data has no bundle or no KEY_AUTHOR
     * string.
     */
    private val author = data.bundle?.getString("KEY_AUTHOR")

    override fun bindNormal12(remoteViews: RemoteViews) {
        super.bindNormal12(remoteViews)
        bindEmpty(remoteViews)
    }

    override fun bindExpand12(remoteViews: RemoteViews) {
        setTitleAndContent(remoteViews)
        setAuthorText(remoteViews)
        bindEmpty(remoteViews)
        setImage(remoteViews, 4)
    }

    override fun bindExpand(remoteViews: RemoteViews) {
        super.bindExpand(remoteViews)
        bindEmpty(remoteViews)
        setAuthorText(remoteViews)
    }

    override fun bindNormal(remoteViews: RemoteViews) {
        super.bindNormal(remoteViews)
        bindEmpty(remoteViews)
    }

    fun setAuthorText(views: RemoteViews) {
        views.setTextViewText(R.id.tv_author, "--$author")
    }

    fun bindEmpty(views: RemoteViews) {

    }
}
