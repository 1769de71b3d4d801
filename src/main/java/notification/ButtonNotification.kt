/*
 * Binds the style-1 layouts and puts the KEY_BTN string into the button text view on all four
 * views. It does this after the title and content, and after the image and app icon where the
 * layout shows them.
 */
package notification

import android.widget.RemoteViews
import app.notification.message.BaseMessage
import app.notification.message.MessageData
import kjv.bible.daily.verse.prayer.R

class ButtonNotification(message: BaseMessage, data: MessageData) :
    NotificationStyle(
        message,
        data,
        R.layout.notification_bible_normal_style_1,
        R.layout.notification_bible_expand_style_1,
        R.layout.notification_bible_normal_12_style_1,
        R.layout.notification_bible_expand_12_style_1
    ) {

    private val buttonText: String? = data.bundle?.getString("KEY_BTN")
    override fun bindNormal12(remoteViews: RemoteViews) {
        super.bindNormal12(remoteViews)
        setButtonText(remoteViews)
    }

    /**
     * Replaces the base Android 12 expanded binding instead of extending it, so the button text is
     * set between the content and the image.
     */
    override fun bindExpand12(remoteViews: RemoteViews) {
        setTitleAndContent(remoteViews)
        setButtonText(remoteViews)
        setImage(remoteViews, 4)
    }

    override fun bindExpand(remoteViews: RemoteViews) {
        super.bindExpand(remoteViews)
        setButtonText(remoteViews)
    }

    override fun bindNormal(remoteViews: RemoteViews) {
        super.bindNormal(remoteViews)
        setButtonText(remoteViews)
    }

    fun setButtonText(views: RemoteViews) {
        views.setTextViewText(R.id.notification_id_style_1_btn_text, buttonText)

    }
}
