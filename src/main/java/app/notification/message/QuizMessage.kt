package app.notification.message

import app.push.PushSettings
import ext.isZero
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import notification.QuizNotification
import util.DelayUtil

class QuizMessage : BaseMessage(Category.IMPOTENT, PageType.QUIZ, PushType.QUIZ) {

    override suspend fun createMsgData(args: Any?): MessageData {
        val push = PushSettings.quizPush
        val quiz = PushSettings.pickRandomQuiz()
        return MessageData(
            type = this,
            title = getString2(push.titleRes),
            content = quiz?.quizTitle ?: "",
            path = push.notificationIconPath,
            remoteUrl = loadImagePath(),
            bundle = createBundle().apply {
                putString("KEY_BTN", getString2(push.btnTextRes))
                putParcelable("KEY_QUIZ", quiz)
            }
        )
    }

    override suspend fun isReadyToShow(screenOnTick: Long, systemTime: Long, counter: Long): Boolean {
        return systemTime.isInHourRange(10, 22) &&
            screenOnTick.getElapsedSince() >= 2 * DelayUtil.getDelay() &&
            PushSettings.lastQuizPushTime.isZero().not()
            && true.apply { if (this) recordShowTime() }
    }

    override fun createView(data: MessageData): QuizNotification {
        return QuizNotification(this, data)
    }

    override suspend fun getPriority(): Int {
        return 4
    }
}
