/*
 * Holds the message, its data, and the four layout resource IDs that NotificationStyle inflates
 * for the collapsed and expanded views, with one pair for Android 12.
 */
package notification

import androidx.annotation.LayoutRes
import app.notification.message.BaseMessage
import app.notification.message.MessageData

abstract class NotificationConfig(
    val message: BaseMessage,
    val data: MessageData,
    @LayoutRes val normalLayout: Int,
    @LayoutRes val expandLayout: Int,
    @LayoutRes val normalLayout12: Int,
    @LayoutRes val expandLayout12: Int,
) {

}
