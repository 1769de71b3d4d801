/*
 * Binds the style-4 layouts, whose extra element is a button with a label from KEY_BTN and an icon
 * resource from KEY_BTN_ICON. The normal and expanded views take the base binding and then the
 * button. The Android 12 expanded view builds its own content, and the Android 12 collapsed view
 * keeps only the base title and content.
 */
package notification

import android.widget.RemoteViews
import app.notification.message.BaseMessage
import app.notification.message.MessageData
import kjv.bible.daily.verse.prayer.R

class ButtonIconNotification(message: BaseMessage, data: MessageData) :
    NotificationStyle(
        message,
        data,
        R.layout.notification_bible_normal_style_4,
        R.layout.notification_bible_expand_style_4,
        R.layout.notification_bible_normal_12_style_4,
        R.layout.notification_bible_expand_12_style_4) {
    private val buttonText = data.bundle?.getString("KEY_BTN")
    /**
     * Null only when there is no bundle, because Bundle.getInt returns 0 for a missing key.
     */
    private val buttonIcon = data.bundle?.getInt("KEY_BTN_ICON")

    override fun bindExpand12(remoteViews: RemoteViews) {
        setTitleAndContent(remoteViews)
        setButtonContent(remoteViews)
        setImage(remoteViews, 4)
    }

    override fun bindExpand(remoteViews: RemoteViews) {
        super.bindExpand(remoteViews)
        setButtonContent(remoteViews)
    }

    override fun bindNormal(remoteViews: RemoteViews) {
        super.bindNormal(remoteViews)
        setButtonContent(remoteViews)
    }

    fun setButtonContent(views: RemoteViews) {
        views.setTextViewText(R.id.notification_id_style_4_btn_a_text, buttonText)
        buttonIcon?.let {
            views.setImageViewResource(R.id.notification_id_style_4_btn_a_icon, it)

        }
    }
}
