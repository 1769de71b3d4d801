/*
 * Carries one built notification's message, title, content, icon and image paths, extra bundle and
 * id, and moves it across a Parcel. writeToParcel writes the fields in a fixed order, and the
 * nested creator reads them back in that same order, so both must change together. uniqueId turns
 * the message's push type and notifyId into a single int.
 */
package app.notification.message

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import kjv.bible.daily.pigeon.PigeonNotification.PushType

class MessageData(val message: BaseMessage, val title: String, val content: String, val appIconPath: String, val imgPath: String, val bundle: Bundle?, val notifyId: Int = 0) : Parcelable {

    val uniqueId: Int get() {
        // Related push types share one id range
        val pushType = when (message.pushType) {
            // DAILY is folded into QUIZ, so a DAILY and a QUIZ message with the same notifyId get
            // the same id.
            PushType.DAILY, PushType.QUIZ -> PushType.QUIZ
            PushType.DAY,PushType.NIGHT -> PushType.DAY
            PushType.MORNING_WISH, PushType.NIGHT_WISH -> PushType.MORNING_WISH
          else -> {
              message.pushType
          }
        }
        // Example: a folded type with ordinal 3 and notifyId 5 gives 3005. The id stays inside its
        // type's block only while notifyId is between 0 and 999.
        return pushType.ordinal * 1000 + notifyId
    }

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeParcelable(message, flags)
        writeString(title)
        writeString(content)
        writeString(appIconPath)
        writeString(imgPath)
        writeBundle(bundle)
        writeInt(notifyId)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageData> = ParcelCreator()
    }

    private class ParcelCreator : Parcelable.Creator<MessageData> {
        /**
         * Reads the fields in exactly the order writeToParcel wrote them.
         */
        override fun createFromParcel(parcel: Parcel) = MessageData(
                parcel.readParcelable<BaseMessage>(MessageData::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readBundle(),
                parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<MessageData?>(size)
    }
}
