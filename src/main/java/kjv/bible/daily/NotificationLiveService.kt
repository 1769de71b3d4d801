/*
 * Keeps an ongoing custom notification (id 12001) up to date with an install-day count, a mood
 * status and a prayer count, each with its own tap target into MainActivity. Data comes from the
 * Flutter side through queryResidentInfo and is merged with locally stored button-click times into
 * a ResidentInfo. buildForegroundNotification turns that into RemoteViews. onStartCommand posts
 * the first copy with startForeground, and startWork schedules a tick every minute that re-posts
 * only when the ResidentInfo differs from the cached one. The scheduler and the cache live in the
 * companion, so every service instance shares them.
 */
package kjv.bible.daily

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Process
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.Utils
import app.push.FlutterEngineHolder
import app.push.PushSettings
import kjv.bible.daily.data.ResidentInfo
import kjv.bible.daily.pigeon.PigeonMain
import kjv.bible.daily.pigeon.PigeonNotification
import kjv.bible.daily.verse.prayer.R
import lk.FlutterBridge
import kotlinx.coroutines.suspendCancellableCoroutine
import common.Analytics
import common.DelayUtil
import common.Mood
import common.TimeZoneProvider
import storage.PrefStore
import app.device.DebugLogger
import app.push2.NotificationPermission
import app.push2.PushHostType
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.reflect.typeOf
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import oj.BaseWorkService
import z2.Checks

class NotificationLiveService : BaseWorkService() {
    companion object {
        val TAG: String = NotificationLiveService::class.java.simpleName
        /**
         * One thread runs the ticks one after another, but each tick only launches a GlobalScope
         * coroutine, so the refreshes themselves can overlap.
         */
        private val scheduler = Executors.newSingleThreadScheduledExecutor()
        /**
         * Last info shown while notifications were enabled. It stays null until then, so the first
         * refresh always posts.
         */
        private var currentResidentInfo: ResidentInfo? = null

        fun startService(paramContext: Context) {
            // Returning early means a running instance does not get another onStartCommand and so
            // does not post a second startForeground.
            val isServiceRunning = ServiceUtils.isServiceRunning(NotificationLiveService::class.java.name)
            if (isServiceRunning) {
                DebugLogger.logInfo(TAG, "service is Running")
                return
            }
            // Exceptions are swallowed, e.g. the IllegalStateException Android 8+ throws for
            // startService from the background, so the service then simply does not start.
            try {
                val intent = Intent(paramContext, NotificationLiveService::class.java)
                paramContext.startService(intent)
            } catch (ignored: Exception) {
            }
        }

        fun buildForegroundNotification(
            paramContext: Context,
            info: ResidentInfo
        ): Notification {
            val remoteViews = RemoteViews(
                paramContext.packageName,
                R.layout.layout_foreground_notification
            )
            // Icon precedence: default, then the green variant on API 31+, and any mood icon
            // overrides both.
            var imageResId = R.drawable.svg_add_to_wish
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                imageResId = R.drawable.svg_add_to_wish_green
            }

            // Circle and red dot stay visible until the matching button was clicked today.
            // newResidentInfo reports both as clicked during the first 7 days, so they are hidden
            // then.
            val showCircle = !info.isTodayClickedDay
            val showRedDot = !info.isTodayClickedAmend
            if (info.curMood != null) {
                imageResId = info.curMood!!.iconRes
            }
            remoteViews.setViewVisibility(
                R.id.iv_circle,
                if (showCircle) View.VISIBLE else View.INVISIBLE
            )
            remoteViews.setTextViewText(R.id.tv_day, "${info.installDay}")
            remoteViews.setImageViewResource(R.id.iv_status_icon, imageResId)
            // newResidentInfo already turns blank mood text into null, so blank text also falls
            // back to this string resource.
            remoteViews.setTextViewText(
                R.id.tv_status,
                if (info.curMoodText != null) info.curMoodText else paramContext.getString(
                    R.string.me_txt_talktogod
                )
            )
            remoteViews.setViewVisibility(
                R.id.iv_red_dot,
                if (showRedDot) View.VISIBLE else View.INVISIBLE
            )
            // Count and label are joined with no separator, e.g. 5 followed directly by the
            // me_txt_pray text.
            remoteViews.setTextViewText(
                R.id.tv_pray_count,
                "${info.amenCount}" + paramContext.getString(R.string.me_txt_pray)
            )
            remoteViews.setOnClickPendingIntent(
                R.id.fl_day,
                buildPendingIntent(
                    paramContext,
                    PigeonNotification.PushType.RESIDENT,
                    PigeonNotification.PageType.HOME,
                    1
                )
            )
            remoteViews.setOnClickPendingIntent(
                R.id.ll_status,
                buildPendingIntent(
                    paramContext,
                    PigeonNotification.PushType.RESIDENT,
                    PigeonNotification.PageType.WISH,
                    2
                )
            )
            remoteViews.setOnClickPendingIntent(
                R.id.ll_pray,
                buildPendingIntent(
                    paramContext,
                    PigeonNotification.PushType.RESIDENT,
                    PigeonNotification.PageType.AMEN,
                    3
                )
            )
            // Tapping the body outside the three areas opens HOME with id 0, i.e. request code
            // 11001.
            val contentIntent = buildPendingIntent(
                paramContext,
                PigeonNotification.PushType.RESIDENT,
                PigeonNotification.PageType.HOME,
                0
            )
            // From API 26 a notification whose channel was never created is not shown, so
            // "foreground_notification" must exist before posting. The same RemoteViews serves the
            // collapsed and expanded layouts, and ongoing keeps users from swiping it away.
            return NotificationCompat.Builder(paramContext, "foreground_notification")
                .setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ic_notice)
                .setContent(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setOngoing(true)
                .build()
        }

        private fun buildPendingIntent(
            paramContext: Context,
            paramPushType: PigeonNotification.PushType,
            paramPageType: PigeonNotification.PageType,
            paramId: Int
        ): PendingIntent {
            val intent = Intent(paramContext, MainActivity::class.java)
            // push_id is the same 11001 for all four targets. Only the target page and the request
            // code differ.
            intent.putExtra("push_host_type", PushHostType.SYS_FOREGROUND)
            intent.putExtra("push_nav_from", paramPushType)
            intent.putExtra("push_nav_to", paramPageType)
            intent.putExtra("push_id", 11001)
            // FLAG_IMMUTABLE exists only from API 23 and is required from API 31, so older
            // versions pass 0.
            val i = if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE else 0
            // PendingIntent identity ignores extras. With FLAG_UPDATE_CURRENT, a shared request
            // code would let the last built intent overwrite the others, so each target uses 11001
            // + paramId (11001–11004).
            return PendingIntent.getActivity(
                paramContext,
                11001 + paramId,
                intent,
                i or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        /**
         * Resumes the suspended newResidentInfo call with Flutter's reply, or with fallback when
         * the reply is null.
         */
        private class FlutterQueryReply(
            private val cont: CancellableContinuation<Map<String, Any?>>,
            private val fallback: Map<String, Any?>
        ) : PigeonMain.FlutterMain.Reply<Map<String, Any?>> {
            override fun reply(reply: Map<String, Any?>?) {
                if (reply != null || typeOf<Map<String, Any>>().isMarkedNullable) {
                    cont.resume(reply ?: fallback)
                } else {
                    Analytics.logEvent("Android_getfail_fromflutter")
                    cont.resume(fallback)
                }
            }
        }

        suspend fun newResidentInfo(): ResidentInfo {
            // With no Flutter data every field takes its default. installDay is 1, amenCount is 0,
            // there is no mood, and after day 7 amen counts as clicked only if the local amen time
            // is today.
            val info: Map<String, Any?> = if (!FlutterBridge.isReady()) {
                emptyMap()
            } else {
                val flutterMain = FlutterEngineHolder.flutterMain
                val fallbackInfo = emptyMap<String, Any?>()
                if (flutterMain != null) {
                    // Suspends until the Flutter side calls reply on FlutterQueryReply.
                    suspendCancellableCoroutine { cont: CancellableContinuation<Map<String, Any?>> ->
                        flutterMain.queryResidentInfo(FlutterQueryReply(cont, fallbackInfo))
                    }
                } else {
                    fallbackInfo
                }
            }
            val newUserDays = 7L
            val lastDayTime = PushSettings.getLastResidentDayBtnTime()
            val lastAmenTime = PushSettings.getLastResidentAmenBtnTime()
            // During the first 7 days (elapsed ≤ 7 × dayMillis) the day button counts as clicked.
            // After that it counts only if the stored day-button time is today. Example: 3 days
            // after install this is true, at 8 days it depends on lastDayTime.
            val isTodayClickedDay =
                if (TimeZoneProvider.elapsedSinceInstall() > newUserDays * DelayUtil.dayMillis()) {
                    Checks.isToday(lastDayTime)
                } else {
                    true
                }
            var isTodayClickedAmen = true
            // After the 7-day window, when the local amen time is not today, the Flutter flag
            // decides, defaulting to false when the key is missing. The cast expects a Boolean.
            if (TimeZoneProvider.elapsedSinceInstall() > newUserDays * DelayUtil.dayMillis() && !Checks.isToday(lastAmenTime)) {
                isTodayClickedAmen =
                    (info["key_resident_is_today_amened"] ?: false) as Boolean
            }
            var moodResult: Mood? = null
            // The name must match a Mood constant exactly. Unknown names or non-String values are
            // caught and leave the mood null.
            info["key_resident_mood"]?.let { mood ->
                try {
                    moodResult = Mood.valueOf(mood as String)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            var curMoodText: String? = null
            info["key_resident_mood_text"]?.let { moodText ->
                try {
                    val text = moodText as String
                    curMoodText = text
                    if (text.isBlank()) {
                        curMoodText = null
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // Both values are cast to Int and default to 1 and 0 when missing.
            val installDay = (info["key_resident_installed_day"] ?: 1) as Int
            val amenCount = (info["key_resident_amen_count"] ?: 0) as Int
            return ResidentInfo(
                installDay,
                isTodayClickedDay,
                moodResult,
                curMoodText,
                amenCount,
                isTodayClickedAmen
            )
        }

        suspend fun refreshForegroundNotification(paramContext: Context) {
            val newResidentInfo = newResidentInfo()
            // Re-posts only when the new info differs by equals from the cache, so unchanged ticks
            // cost just the Flutter query.
            if (currentResidentInfo != newResidentInfo) {
                try {
                    val mNotificationManagerCompat = NotificationManagerCompat.from(paramContext)
                    val notification = buildForegroundNotification(paramContext, newResidentInfo)
                    mNotificationManagerCompat.notify(12001, notification)
                    Analytics.logEvent("permanent_show")
                    // The cache is updated only while notifications are enabled. While they are
                    // disabled, every tick re-posts, so once the user enables them the next tick
                    // shows current data.
                    if (NotificationPermission.areNotificationsEnabled(paramContext)) {
                        currentResidentInfo = newResidentInfo
                    }
                    val mForegroundNotificationShowTime =
                        PrefStore.getInstance(MyApplication.instance)
                            .getLong("KEY_FOREGROUND_NOTIFICATION_SHOW_TIME", 0L)
                    // The once-per-day event fires when the stored time is not today. It reads 0
                    // on the first run, so the first show always logs it and stamps the current
                    // time.
                    if (!Checks.isToday(mForegroundNotificationShowTime)) {
                        Analytics.logEvent("permanent_showonce")
                        PrefStore.getInstance(MyApplication.instance).putLong(
                            "KEY_FOREGROUND_NOTIFICATION_SHOW_TIME",
                            System.currentTimeMillis()
                        )
                    }
                    Analytics.logEvent("permanent_show")
                } catch (mV: Throwable) {
                    mV.printStackTrace()
                    Analytics.logEvent("permanent_show_fail")
                }
            }
        }

        private fun showResidentNotification() {
            // Fire-and-forget on the application context, so the refresh does not need this
            // service instance.
            GlobalScope.launch {
                refreshForegroundNotification(Utils.getApp())
            }
        }
    }

    /**
     * Handle of the repeating tick. Null or cancelled means the work is not running, which
     * isWorkRunning and startWork both check.
     */
    private var mScheduledFuture: ScheduledFuture<*>? = null
    private var mForegroundShowed = false
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        Log.d(TAG, "attachBaseContext")
    }

    override fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean {
        val isRunning = mScheduledFuture != null && !mScheduledFuture!!.isCancelled()
        Log.d(TAG, "isWorkRunning: $isRunning")
        return isRunning
    }

    override fun onBind(intent: Intent?, v: Void?): IBinder? {
        Log.d(TAG, "onBind: ")
        return Binder()
    }

    override fun onHandleWork(intent: Intent?) {
    }

    override fun startWork(intent: Intent?, flags: Int, startId: Int) {
        Log.d(TAG, "startWork: " + Process.myPid())
        // The guard stops repeated starts from stacking extra repeating tasks. The first tick
        // comes after 5 s, then one every 60 s.
        if (mScheduledFuture == null || mScheduledFuture!!.isCancelled()) {
            mScheduledFuture = scheduler.scheduleAtFixedRate(
                ::periodicRefresh,
                5000L,
                60000L, TimeUnit.MILLISECONDS
            )
        }
    }

    override fun stopWork(intent: Intent?, flags: Int, startId: Int) {
        if (mScheduledFuture != null) {
            // cancel(true) stops future ticks, but a refresh coroutine already launched by a tick
            // keeps running. Clearing the field lets a later startWork reschedule.
            mScheduledFuture!!.cancel(true)
        }
        mScheduledFuture = null
        Log.d(TAG, "stopWork: ")
    }

    private fun periodicRefresh() {
        showResidentNotification()
    }

    override fun shouldRestart(intent: Intent?, flags: Int, startId: Int): Boolean? {
        return false
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        mForegroundShowed = isForegroundShowing()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs in a coroutine because newResidentInfo suspends, so onStartCommand returns at once
        // with the base class result.
        GlobalScope.launch {
            onStartForeground()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private suspend fun onStartForeground() {
        if (!mForegroundShowed && isForegroundShowing()) {
            mForegroundShowed = true
        }
        // Recorded before building, so the daily event is logged even if building or
        // startForeground fails.
        recordForegroundShowTime()
        try {
            val info = newResidentInfo()
            val notification = buildForegroundNotification(this, info)
            // Uses the same id 12001 as refreshForegroundNotification, so later refreshes replace
            // this notification rather than adding another.
            startForeground(12001, notification)
            Analytics.logEvent("permanent_show")
            if (NotificationPermission.areNotificationsEnabled(this)) {
                currentResidentInfo = info
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        // Runs whether or not startForeground succeeded.
        afterForegroundStart()
    }

    /**
     * Same once-per-day check and timestamp as in refreshForegroundNotification, sharing the
     * KEY_FOREGROUND_NOTIFICATION_SHOW_TIME preference, so whichever runs first on a given day
     * logs the event.
     */
    private fun recordForegroundShowTime() {
        val mForegroundNotificationShowTime =
            PrefStore.getInstance(MyApplication.instance).getLong("KEY_FOREGROUND_NOTIFICATION_SHOW_TIME", 0L)
        if(!Checks.isToday(mForegroundNotificationShowTime))
        {
            Analytics.logEvent("permanent_showonce")
            PrefStore.getInstance(MyApplication.instance).putLong("KEY_FOREGROUND_NOTIFICATION_SHOW_TIME",System.currentTimeMillis())
        }

    }
}
