/*
 * Builds a daily quiz notification from a randomly picked quiz. It is shown within a daytime
 * window, after a delay-based gap, and at most once per day.
 */
package app.notification.message

import app.push.PushSettings
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import notification.QuizNotification
import common.DelayUtil
import z2.Checks

class QuizMessage : BaseMessage(Category.IMPOTENT, PageType.QUIZ, PushType.QUIZ) {

    override suspend fun createMsgData(args: Any?): MessageData {
        val push = PushSettings.quizPush
        val quiz = PushSettings.pickRandomQuiz()
        return MessageData(
            message = this,
            title = getString(push.titleRes),
            content = quiz?.quizTitle ?: "",
            appIconPath = push.notificationIconPath,
            imgPath = loadImagePath(),
            bundle = createBundle().apply {
                putString("KEY_BTN", getString(push.btnTextRes))
                putParcelable("KEY_QUIZ", quiz)
            }
        )
    }

    override suspend fun isReadyToShow(now: Long, timeOfDay: Long, lastPushTime: Long): Boolean {
        // Requires the hour to be between 10 and 22, at least twice DelayUtil's delay elapsed, and
        // no quiz push today. Short-circuiting means the final always-true term records the show
        // time only when all earlier checks pass.
        return isInHourRange(timeOfDay, 10, 22) &&
            getElapsedSince(now) >= 2 * DelayUtil.getDelay() &&
            Checks.isToday(PushSettings.getLastQuizPushTime()).not()
            && true.apply { if (this) recordShowTime() }
    }

    override fun createView(data: MessageData): QuizNotification {
        return QuizNotification(this, data)
    }

    override suspend fun getPriority(): Int {
        return 4
    }
}
