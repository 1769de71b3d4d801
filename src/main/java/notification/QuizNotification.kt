/*
 * Binds the style-2 quiz layouts from a Quiz parcelable in the bundle. The expanded views show
 * title, content and app icon, and turn the two buttons into the right and wrong answers. Each
 * button is wired to its own content intent, which carries the page to open plus the quiz text and
 * answer. The collapsed view shows no buttons and no image, and the Android 12 collapsed view
 * keeps the base binding.
 */
package notification

import android.widget.RemoteViews
import app.notification.message.BaseMessage
import app.notification.message.MessageData
import app.push2.NotifyManager
import com.blankj.utilcode.util.Utils
import kjv.bible.daily.data.Quiz
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.verse.prayer.R

class QuizNotification(message: BaseMessage, data: MessageData) :
    NotificationStyle(
        message,
        data,
        R.layout.notification_bible_normal_style_2,
        R.layout.notification_bible_expand_style_2,
        R.layout.notification_bible_normal_12_style_2,
        R.layout.notification_bible_expand_12_style_2
    ) {
    /**
     * Null when there is no bundle or no KEY_QUIZ entry.
     */
    private val quiz = data.bundle?.getParcelable<Quiz>("KEY_QUIZ")


    override fun bindExpand12(remoteViews: RemoteViews) {
        setTitleAndContent(remoteViews)
        setAppIcon(remoteViews)
        bindQuizButtons(remoteViews)
    }
    override fun bindExpand(remoteViews: RemoteViews) {
        setTitleAndContent(remoteViews)
        setAppIcon(remoteViews)
        bindQuizButtons(remoteViews)
    }

    override fun bindNormal(remoteViews: RemoteViews) {
        setTitleAndContent(remoteViews)
        setAppIcon(remoteViews)
    }

    fun bindQuizButtons(views: RemoteViews) {
        // The quiz decides whether button A or button B holds the right answer
        val isLeftCorrect = quiz?.aCorrect == true
        val aPageType: PageType
        val bPageType: PageType
        if (isLeftCorrect) {
            views.setTextViewText(R.id.notification_id_style_2_btn_text_a, quiz?.rightAnswer)
            views.setTextViewText(R.id.notification_id_style_2_btn_text_b, quiz?.getErrorAnswer())
            aPageType = PageType.QUIZ_CORRECT
            bPageType = PageType.QUIZ_ERROR
        } else {
            views.setTextViewText(R.id.notification_id_style_2_btn_text_a, quiz?.getErrorAnswer())
            views.setTextViewText(R.id.notification_id_style_2_btn_text_b, quiz?.rightAnswer)
            aPageType = PageType.QUIZ_ERROR
            bPageType = PageType.QUIZ_CORRECT
        }
        // Starts at uniqueId and is pre-incremented once per button: with uniqueId 100, intent A
        // is built with 101 and intent B with 102.
        var intentFlag = data.uniqueId
        val intentA = NotifyManager.buildContentIntent(Utils.getApp(), message, data)
        intentA.putExtra("push_nav_to", aPageType)
        var otherParams = data.bundle
        // Writes the quiz title and right answer into the data bundle itself. The same block runs
        // again for intent B with the same keys and values.
        otherParams?.let {
            val quiz = it.getParcelable<Quiz>("KEY_QUIZ")
            it.putString("key_quiz_content", quiz?.quizTitle)
            it.putString("key_quiz_answer", quiz?.rightAnswer)
        }
        intentA.putExtra("push_other_params", otherParams)

        val intentB = NotifyManager.buildContentIntent(Utils.getApp(), message, data)
        intentB.putExtra("push_nav_to", bPageType)
        otherParams = data.bundle
        otherParams?.let {
            val quiz = it.getParcelable<Quiz>("KEY_QUIZ")
            it.putString("key_quiz_content", quiz?.quizTitle)
            it.putString("key_quiz_answer", quiz?.rightAnswer)
        }

        intentB.putExtra("push_other_params", otherParams)

        var pendingIntent1 = NotifyManager.buildPendingIntent(
            Utils.getApp(), message,data, intentA, ++intentFlag
        )

        var pendingIntent2 = NotifyManager.buildPendingIntent(
            Utils.getApp(), message,data, intentB, ++intentFlag
        )

        // Button A opens aPageType and button B opens bPageType, so whichever button shows the
        // right answer leads to QUIZ_CORRECT.
        views.setOnClickPendingIntent(
            R.id.notification_id_style_2_btn_a, pendingIntent1
        )
        views.setOnClickPendingIntent(
            R.id.notification_id_style_2_btn_b, pendingIntent2
        )
    }


}
