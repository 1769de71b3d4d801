/*
 * Binds the keep-style layouts, which combine a button label from KEY_BTN with an author line from
 * KEY_AUTHOR. All four views get the button text. Only the two expanded views also get the author:
 * after the base binding, or on the Android 12 expanded view after title and content are set
 * directly, with the image applied last.
 */
package notification

import android.widget.RemoteViews
import app.notification.message.BaseMessage
import app.notification.message.MessageData
import kjv.bible.daily.verse.prayer.R

class KeepNotification(message: BaseMessage, data: MessageData) :
    NotificationStyle(
        message,
        data,
        R.layout.notification_bible_normal_style_keep,
        R.layout.notification_bible_expand_style_keep,
        R.layout.notification_bible_normal_12_style_keep,
        R.layout.notification_bible_expand_12_style_keep) {
    /**
     * Both values are read once from the bundle when the object is built, and both are null when
     * there is no bundle.
     */
    private val buttonText = data.bundle?.getString("KEY_BTN")
    private val author = data.bundle?.getString("KEY_AUTHOR")

    override fun bindNormal12(remoteViews: RemoteViews) {
        super.bindNormal12(remoteViews)
        setButtonText(remoteViews)
    }

    override fun bindExpand12(remoteViews: RemoteViews) {
        setTitleAndContent(remoteViews)
        setAuthorText(remoteViews)
        setButtonText(remoteViews)
        setImage(remoteViews, 4)
    }

    override fun bindExpand(remoteViews: RemoteViews) {
        super.bindExpand(remoteViews)
        setButtonText(remoteViews)
        setAuthorText(remoteViews)
    }

    override fun bindNormal(remoteViews: RemoteViews) {
        super.bindNormal(remoteViews)
        setButtonText(remoteViews)
    }

    fun setAuthorText(views: RemoteViews) {
        views.setTextViewText(R.id.tv_author, "--$author")
    }
    fun setButtonText(views: RemoteViews) {
        views.setTextViewText(R.id.notification_id_style_keep_btn_text, buttonText)

    }
}
