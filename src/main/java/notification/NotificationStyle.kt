/*
 * Builds RemoteViews for a custom notification in four variants: collapsed and expanded, each with
 * a separate layout for Android 12 and above. Each create method inflates one layout from
 * NotificationConfig under the app's package name. It then passes the views to a matching open
 * bind method, which subclasses override to fill extra elements. The bind methods share helpers
 * that write the title and content from data and decode the app icon and main image from file
 * paths.
 */
package notification

import android.os.Build
import android.widget.RemoteViews
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import app.notification.message.BaseMessage
import app.notification.message.MessageData
import app.push2.isXiaomiOrRedmi
import com.blankj.utilcode.util.Utils
import image.ImageDecoder
import kjv.bible.daily.verse.prayer.R

abstract class NotificationStyle(
    message: BaseMessage,
    data: MessageData,
    @LayoutRes normalLayout: Int,
    @LayoutRes expandLayout: Int,
    @LayoutRes normalLayout12: Int,
    @LayoutRes expandLayout12: Int
) : NotificationConfig(message, data, normalLayout, expandLayout, normalLayout12, expandLayout12) {

    /**
     * The application object from the utility library; only its package name is used here, to
     * inflate every RemoteViews.
     */
    val application = Utils.getApp()
    fun setTitleAndContent(remoteViews: RemoteViews) {
        remoteViews.setTextViewText(R.id.notification_id_title, data.title)
        remoteViews.setTextViewText(R.id.notification_id_content, data.content)
    }

    open fun bindNormal12(remoteViews: RemoteViews) {
        setTitleAndContent(remoteViews)
    }

    open fun bindExpand12(remoteViews: RemoteViews) {
        setTitleAndContent(remoteViews)
        setImage(remoteViews)
    }

    open fun bindExpand(remoteViews: RemoteViews) {
        setTitleAndContent(remoteViews)
        setImage(remoteViews)
        setAppIcon(remoteViews)
    }


    open fun bindNormal(remoteViews: RemoteViews) {
        setTitleAndContent(remoteViews)
        setImage(remoteViews)
        setAppIcon(remoteViews)
    }


    /**
     * On SDK 31 (Android 12) and above, returns the collapsed view built from normalLayout12;
     * below that, it returns null.
     */
    open fun createNormal12View(): RemoteViews? {
        if (Build.VERSION.SDK_INT >= 31) {
            return RemoteViews(
                application.packageName,
                normalLayout12
            ).apply {
                bindNormal12(this)
            }
        }
        return null
    }

    open fun createExpanded12View(): RemoteViews? {
        if (Build.VERSION.SDK_INT >= 31) {
            return RemoteViews(
                application.packageName,
                expandLayout12
            ).apply {
                bindExpand12(this)
            }
        }
        return null
    }

    open fun createExpandedView(): RemoteViews {
        return RemoteViews(application.packageName, expandLayout).apply {
            bindExpand(this)
        }
    }

    /**
     * On Android 10 (Q) and above, except on Xiaomi or Redmi devices, the collapsed view is
     * inflated from expandLayout. In every case it is filled by bindNormal, not bindExpand.
     */
    open fun createNormalView(): RemoteViews {
        val layout =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isXiaomiOrRedmi()) {
                expandLayout
            } else {
                normalLayout
            };
        return RemoteViews(application.packageName, layout).apply {
            bindNormal(this)
        }
    }


    fun setAppIcon(remoteViews: RemoteViews) {
        // Any exception from decoding or setting the bitmap is printed and swallowed, which leaves
        // the icon view as the layout defined it.
        try {
            val appIcon = ImageDecoder.getBitmap(data.appIconPath)

            remoteViews.setImageViewBitmap(R.id.notification_id_app_icon, appIcon)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setImage(remoteViews: RemoteViews, ) {
        try {
            remoteViews.setImageViewBitmap(R.id.notification_id_img, ImageDecoder.getBitmap(data.imgPath))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun setImage(remoteViews: RemoteViews, @DrawableRes iconRes: Int) {

        try {
            remoteViews.setImageViewBitmap(R.id.notification_id_img, ImageDecoder.getBitmap(data.imgPath))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
