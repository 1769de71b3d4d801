/*
 * Shows a push message as a heads-up banner pinned to the top of the screen, using a full activity
 * instead of a system notification view. The intent from createIntent carries a BaseMessage and a
 * MessageData. onCreate wires the close gestures, calls refresh to pick a layout by push type,
 * slide it in and schedule an automatic close, then sizes the window. Content taps go through
 * openMainAndFinish, which cancels the system notification and forwards push type, target page and
 * extra bundle to MainActivity. Close taps cancel with analytics and slide out, and the static
 * currentPushId records which push is on screen until the activity stops while finishing.
 */
package kjv.bible.daily.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.kjv.bible.databinding.ActivityHeadUpNotificationBinding
import app.settings.ui.MessageItemBinding
import app.settings.ui.PlanItemBinding
import app.settings.ui.ReadItemBinding
import app.settings.ui.WishItemBinding
import kjv.bible.daily.MainActivity
import kjv.bible.daily.data.Quiz
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import kjv.bible.daily.verse.prayer.R
import kjv.bible.daily.widget.SwipeLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.notification.message.BaseMessage
import app.notification.message.MessageData
import app.push2.NotifyManager
import app.push2.PushHostType
import util.ActivityViewBinding
import common.Analytics
import common.DelayUtil
import image.ImageDecoder

class NotificationShowActivity : AppCompatActivity() {

    /**
     * Supplies bgView and swLayout; the show*Layout methods add their inflated item into swLayout.
     */
    private val binding: ActivityHeadUpNotificationBinding by ActivityViewBinding(ActivityHeadUpNotificationBinding::class.java, this)

    /**
     * Read lazily from the launch intent and null when the extra is absent; refresh then shows
     * nothing and openMainAndFinish skips launching MainActivity.
     */
    private val message: BaseMessage? by lazy {
        intent.getParcelableExtra("KEY_MESSAGE")
    }
    /**
     * The nested bundle gets this class loader so that custom parcelables such as the Quiz under
     * "KEY_QUIZ" can be unparcelled from it later.
     */
    private val msgData: MessageData? by lazy {
        intent.getParcelableExtra<MessageData?>("KEY_DATA")?.apply {
            bundle?.classLoader = classLoader
        }
    }

    companion object {

        /**
         * Lives in the companion, so it is shared by every instance: -1 means no banner, refresh
         * sets it to the shown uniqueId, and onStop resets it once the activity is finishing.
         */
        private var currentPushId: Int = -1


        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity context such as a
         * receiver or service.
         */
        fun createIntent(context: Context,message: BaseMessage, msgData: MessageData): Intent? {
            return Intent(context, NotificationShowActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("KEY_MESSAGE", message)
                putExtra("KEY_DATA", msgData)
            }
        }

        fun getCurrentPushId() = currentPushId

        /**
         * Only slides the banner away; unlike the close buttons it does not cancel the system
         * notification or track a close event.
         */
        fun slideOutActive() {
            getActiveInstance()?.slideOutAndFinish()
        }

        /**
         * Scans ActivityUtils' tracked activities and returns the first NotificationShowActivity
         * found, or null when none is open.
         */
        fun getActiveInstance(): NotificationShowActivity? {
            ActivityUtils.getActivityList().forEach { activity ->
                if (activity is NotificationShowActivity) {
                    return activity
                }
            }

            return null
        }

        private fun onCommonCloseClick(
            activity: NotificationShowActivity,
            v: View
        ) {
            activity.dismissNotification()
            activity.slideOutAndFinish()
        }

        /**
         * A non-blank "KEY_PLAN_ID" in the extra bundle overrides the message's pageType with
         * PLAN_DETAIL, which openMainAndFinish then sends as "push_nav_to".
         */
        private fun onCommonContentClick(
            activity: NotificationShowActivity,
            v: View
        ) {
            val planId = activity.msgData?.bundle?.getString("KEY_PLAN_ID",null)
            if (!planId.isNullOrBlank()) {
                activity.message?.pageType = PageType.PLAN_DETAIL
            }
            activity.openMainAndFinish()
        }

        private fun onQuizCloseClick(
            activity: NotificationShowActivity,
            v: View
        ) {
            activity.dismissNotification()
            activity.slideOutAndFinish()
        }

        private fun onQuizContentClick(
            activity: NotificationShowActivity,
            v: View
        ) {
            activity.openMainAndFinish()
        }

        /**
         * Option A is correct exactly when quiz.aCorrect is true, matching showQuizLayout, which
         * puts rightAnswer on A in that case; a null quiz counts as a wrong answer.
         */
        private fun onOptionAClick(
            quiz: Quiz?,
            activity: NotificationShowActivity,
            v: View
        ) {
            if (quiz != null && quiz.aCorrect == true) {
                activity.message?.pageType = PageType.QUIZ_CORRECT
            } else {
                activity.message?.pageType = PageType.QUIZ_ERROR
            }
            activity.openMainAndFinish()
        }

        /**
         * Mirror of option A: with aCorrect false, B shows rightAnswer, so tapping B yields
         * QUIZ_CORRECT; a null quiz also yields QUIZ_CORRECT here.
         */
        private fun onOptionBClick(
            quiz: Quiz?,
            activity: NotificationShowActivity,
            v: View
        ) {
            if (quiz != null && quiz.aCorrect == true) {
                activity.message?.pageType = PageType.QUIZ_ERROR
            } else {
                activity.message?.pageType = PageType.QUIZ_CORRECT
            }
            activity.openMainAndFinish()
        }

        private fun onReadCloseClick(
            activity: NotificationShowActivity,
            v: View
        ) {
            activity.dismissNotification()
            activity.slideOutAndFinish()
        }

        private fun onReadContentClick(
            activity: NotificationShowActivity,
            v: View
        ) {
            activity.openMainAndFinish()
        }

        private fun onWishCloseClick(
            activity: NotificationShowActivity,
            v: View
        ) {
            activity.dismissNotification()
            activity.slideOutAndFinish()
        }

        private fun onWishContentClick(
            activity: NotificationShowActivity,
            v: View
        ) {
            activity.openMainAndFinish()
        }

        /**
         * A tap on the backdrop hides the banner but leaves the system notification in place.
         */
        private fun onBackgroundClick(
            activity: NotificationShowActivity,
            v: View
        ) {
            activity.slideOutAndFinish()
        }
    }

    /**
     * openMainAndFinish passes false so a content tap is not also counted as a close; nothing is
     * cancelled when msgData or its uniqueId is null.
     */
    fun dismissNotification(analytics: Boolean = true) {
        if (analytics) {
            Analytics.track("push_activity_close")
        }

        msgData?.uniqueId?.let {
            NotifyManager.cancelNotification(
                this,
                it
            )
        }
    }

    /**
     * Several paths can call this (timer, swipe, buttons, slideOutActive), so it returns early
     * once finishing; the activity finishes only when the slide-out animation ends.
     */
    fun slideOutAndFinish() {
        if (isFinishing || isDestroyed) return
        val slideLayout = findViewById<View?>(R.id.sw_layout) ?: return

        startSlideOutAnimation(
            slideLayout,
            300,
            true,
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) = Unit
                override fun onAnimationRepeat(animation: Animation) = Unit

                override fun onAnimationEnd(animation: Animation) {
                    finish()
                }
            })
    }

    /**
     * Cancels the notification quietly, launches MainActivity with the push routing extras when a
     * message exists, then slides out whether or not a launch happened.
     */
    private fun openMainAndFinish() {
        dismissNotification(false)

        val msg = message
        if (msg != null) {
            val intent = Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // apply edits msgData's own bundle in place, adding the quiz title and right answer;
            // without a Quiz both strings are stored as null, and with no bundle otherParams is
            // null.
            val otherParams = msgData?.bundle?.apply {
                getParcelable<Quiz>("KEY_QUIZ").let {
                    putString("key_quiz_content", it?.quizTitle)
                    putString("key_quiz_answer", it?.rightAnswer)
                }
            }

            intent.putExtra("push_other_params", otherParams)
            intent.putExtra("push_host_type", PushHostType.ACTIVITY)
            intent.putExtra("push_nav_from", msg.pushType)
            intent.putExtra("push_nav_to", msg.pageType)
            intent.putExtra("push_id",msgData?.uniqueId)
            startActivity(intent)

            // Click analytics carry the push type, so impressions from refresh and clicks can be
            // matched per type.
            Analytics.trackEvent("push_activity_click",Analytics.paramsOf(msg.pushType))
        }

        slideOutAndFinish()
    }

    /**
     * Slides the view up by its own height (Y goes from 0 to -1 relative to self) while optionally
     * fading to transparent; fillAfter holds the end state until finish runs from the listener.
     */
    private fun startSlideOutAnimation(
        slideLayout: View?,
        duration: Long,
        fade: Boolean,
        animationListener: Animation.AnimationListener?,
    ) {
        if (slideLayout == null) return
        slideLayout.setVisibility(View.INVISIBLE)
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            -1.0f,
        )
        val animationSet = AnimationSet(true)
        animationSet.setFillAfter(true)
        // With a 300 ms duration and a 200 px tall layout, the banner moves from y 0 to y -200 in
        // 300 ms.
        animationSet.setDuration(duration)
        if (fade) {
            animationSet.addAnimation(AlphaAnimation(1.0f, 0.0f))
        }

        animationSet.addAnimation(animation)

        animationSet.setAnimationListener(animationListener)
        slideLayout.setAnimation(animationSet)

        slideLayout.startAnimation(animationSet)
    }

    /**
     * Reverse of the slide-out: starts one full height above its place and moves down to 0 while
     * fading from 0 to 1 alpha.
     */
    private fun startSlideInAnimation(slideLayout: View?, duration: Long) {
        if (slideLayout == null) return
        slideLayout.setVisibility(View.INVISIBLE)
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            -1.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
        )
        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        val animationSet = AnimationSet(true)
        animationSet.setFillAfter(true)
        animationSet.setDuration(duration)
        animationSet.addAnimation(animation)
        animationSet.addAnimation(alphaAnimation)
        slideLayout.setAnimation(animationSet)

        slideLayout.startAnimation(animationSet)
    }

    /**
     * Builds the banner for the current message; fromSaved is true when the activity is recreated,
     * so the layout is rebuilt and re-animated without a second impression event.
     */
    private fun refresh(fromSaved: Boolean) {
        val msg = message ?: return

        if (!fromSaved) {// not tracked again when restored from saved state
            Analytics.trackEvent("push_activity",Analytics.paramsOf(msg.pushType))
        }

        // MORNING_WISH and NIGHT_WISH share the wish layout; every type not listed, including DAY
        // and NIGHT, gets the common layout.
        when (msg.pushType) {
            PushType.MORNING_WISH, PushType.NIGHT_WISH -> {
                showWishLayout()
            }
            PushType.QUIZ -> {
                showQuizLayout()
            }
            PushType.READ_BIBLE -> {
                showReadBibleLayout()
            }
            else -> {
                showCommonLayout()
            }
        }

        startSlideInAnimation(binding.swLayout, 300)

        // The coroutine is tied to the activity lifecycle, so it stops if the activity is
        // destroyed first; if the user already closed it, the finishing guard in slideOutAndFinish
        // makes this a no-op.
        lifecycleScope.launch {
            // close automatically after the display time
            delay(DelayUtil.delayMillis() * 2)
            slideOutAndFinish()
        }

        // Falls back to -1, the same value meaning no banner, when msgData or its uniqueId is
        // missing.
        currentPushId = msgData?.uniqueId ?: -1
    }

    /**
     * Fills the generic item from msgData, with the button label from "KEY_BTN"; image paths
     * become URLs through toUrl in the ImageDecoder.ImageUrls scope.
     */
    private fun showCommonLayout() {
        val commonLayout = MessageItemBinding.inflate(layoutInflater)
        commonLayout.ivClose.setOnClickListener {onCommonCloseClick(this@NotificationShowActivity,it)}

        binding.swLayout.addView(commonLayout.root)

        commonLayout.root.setOnClickListener {onCommonContentClick(this@NotificationShowActivity,it)}

        // Any exception while binding is only printed, leaving a partly filled banner on screen
        // rather than crashing.
        try {
            msgData?.let {
                commonLayout.tvContent.text = it.content
                commonLayout.tvTitle.text = it.title
                commonLayout.tvBtn.text = it.bundle?.getString("KEY_BTN")
                ImageDecoder.ImageUrls.run {
                    Glide.with(this@NotificationShowActivity).load(
                        it.imgPath.toUrl()
                    ).into(commonLayout.ivImage)

                    Glide.with(this@NotificationShowActivity).load(
                        it.appIconPath.toUrl()
                    ).into(commonLayout.ivAppIcon)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Listeners are attached before refresh so the banner can be dismissed as soon as it
        // appears.
        binding.bgView.setOnClickListener {onBackgroundClick(this@NotificationShowActivity,it)}

        // A swipe close behaves like a close button: the notification is cancelled, tracked and
        // the banner slides out.
        binding.swLayout.callback = object : SwipeLayout.CloseListener {
            override fun onClose() {
                dismissNotification()
                slideOutAndFinish()
            }
        }

        refresh(savedInstanceState != null)

        val pushType = message?.pushType
        // DAY and NIGHT pushes get a window only as tall as its content; other types get a
        // full-height window.
        val height = if (pushType == PushType.DAY || pushType == PushType.NIGHT) {
            WRAP_CONTENT
        } else {
            MATCH_PARENT
        }

        val dialogWindow = window
        val lp = window.attributes

        // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds reach the windows behind
        // it.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        window.setLayout(
            MATCH_PARENT,
            height
        )
        // Top gravity keeps the window at the screen top, where the slide animations start and
        // end.
        lp.gravity = Gravity.TOP

        dialogWindow.setAttributes(lp)
    }

    /**
     * Back is ignored, so the banner closes only through taps, swipes or the timer.
     */
    override fun onBackPressed() {}

    override fun onStop() {
        super.onStop()
        // Only a finishing stop clears the id; a stop caused by going to the background keeps it.
        if (isFinishing) {
            currentPushId = -1
        }
    }

    /**
     * The quiz is drawn with PlanItemBinding; the two option rows decide the answer page passed on
     * to MainActivity.
     */
    private fun showQuizLayout() {
        val quizLayout = PlanItemBinding.inflate(layoutInflater)
        quizLayout.ivClose.setOnClickListener {onQuizCloseClick(this@NotificationShowActivity,it)}

        binding.swLayout.addView(quizLayout.root)

        quizLayout.root.setOnClickListener {onQuizContentClick(this@NotificationShowActivity,it)}
        try {
            msgData?.let {
                quizLayout.tvTitle.text = it.title
                quizLayout.tvContent.text = it.content

                val quiz = it.bundle?.getParcelable<Quiz>("KEY_QUIZ")

                quizLayout.layoutOptionA.setOnClickListener {onOptionAClick(quiz,this@NotificationShowActivity,it)}
                quizLayout.layoutOptionB.setOnClickListener {onOptionBClick(quiz,this@NotificationShowActivity,it)}
                // Without a quiz both option texts are set to null, while the click handlers still
                // work and route to QUIZ_ERROR for A and QUIZ_CORRECT for B.
                if (quiz == null) {
                    quizLayout.tvOptionA.text = quiz?.getErrorAnswer()
                    quizLayout.tvOptionB.text = quiz?.rightAnswer
                } else {
                    // aCorrect decides which row shows the right answer, and the option click
                    // handlers read the same flag.
                    if (quiz.aCorrect) {
                        quizLayout.tvOptionA.text = quiz.rightAnswer
                        quizLayout.tvOptionB.text = quiz.getErrorAnswer()
                    } else {
                        quizLayout.tvOptionA.text = quiz.getErrorAnswer()
                        quizLayout.tvOptionB.text = quiz.rightAnswer
                    }
                }

                with(ImageDecoder.ImageUrls) {
                    Glide.with(this@NotificationShowActivity)
                        .load(it.appIconPath.toUrl())
                        .into(quizLayout.ivAppIcon)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The read item shows content, title and an author line, plus an image and the app icon.
     */
    private fun showReadBibleLayout() {
        val readLayout = ReadItemBinding.inflate(layoutInflater)
        readLayout.ivClose.setOnClickListener { onReadCloseClick(this@NotificationShowActivity, it) }
        binding.swLayout.addView(readLayout.root)

        readLayout.root.setOnClickListener {
            onReadContentClick(this@NotificationShowActivity, it)
        }
        try {
            msgData?.let {
                readLayout.tvContent.text = it.content
                readLayout.tvTitle.text = it.title
                // An author such as "John" is shown as "--John"; without "KEY_AUTHOR" the line is
                // empty.
                readLayout.tvAuthor.text = it.bundle?.getString("KEY_AUTHOR")?.let { author -> "--" + author } ?: ""
                with(ImageDecoder.ImageUrls) {
                    Glide.with(this@NotificationShowActivity).load(
                        it.imgPath.toUrl()
                    ).into(readLayout.ivImage)

                    Glide.with(this@NotificationShowActivity).load(
                        it.appIconPath.toUrl()
                    ).into(readLayout.ivAppIcon)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The wish item adds a button label and a button icon taken from the extra bundle.
     */
    private fun showWishLayout() {
        val wishLayout = WishItemBinding.inflate(layoutInflater)
        wishLayout.ivClose.setOnClickListener { onWishCloseClick(this@NotificationShowActivity, it) }
        binding.swLayout.addView(wishLayout.root)
        wishLayout.root.setOnClickListener {onWishContentClick(this@NotificationShowActivity,it)}
        try {
            msgData?.let {
                wishLayout.tvContent.text = it.content
                wishLayout.tvTitle.text = it.title
                val btn = it.bundle?.getString("KEY_BTN") ?: ""
                // Bundle.getInt returns 0 for a missing key, and a missing bundle also gives 0, so
                // icon is 0 whenever no icon id was supplied.
                val icon = it.bundle?.getInt("KEY_BTN_ICON") ?: 0
                wishLayout.tvBtn.text = btn

                with(ImageDecoder.ImageUrls) {
                    Glide.with(this@NotificationShowActivity).load(
                        it.imgPath.toUrl()
                    ).into(wishLayout.ivImage)
                    Glide.with(this@NotificationShowActivity).load(
                        it.appIconPath.toUrl()
                    ).into(wishLayout.ivAppIcon)
                    Glide.with(this@NotificationShowActivity).load(
                        icon
                    ).into(wishLayout.ivBtnIcon)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
