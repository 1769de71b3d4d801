/*
 * Picks and posts at most one local push notification per check. start() creates two channels,
 * fills a queue with eight message kinds and schedules a repeating check. Each check runs as a
 * coroutine guarded by a mutex. It stops if the app is in the foreground or the last push was
 * under five minutes ago. Otherwise it ranks the queue by priority and hands the first ready
 * message to showPush, which posts asynchronously. The time of day picks the channel and priority.
 */
package app.push2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import app.analysis.AppAnalytics
import app.notification.message.BaseMessage
import app.notification.message.BibleWordMessage
import app.notification.message.DailyMessage
import app.notification.message.MessageData
import app.notification.message.MorningMessage
import app.notification.message.MorningWishMessage
import app.notification.message.NightMessage
import app.notification.message.NightWishMessage
import app.notification.message.PlanMessage
import app.notification.message.QuizMessage
import app.push.PushSettings
import app.push.ScreenStatusReceiver

import com.blankj.utilcode.util.Utils

import kjv.bible.daily.MainActivity
import kjv.bible.daily.notification.NotificationShowActivity
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import kjv.bible.daily.verse.prayer.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import common.Analytics
import common.DelayUtil
import common.TimeZoneProvider

import notification.NotificationStyle

import z2.FullScreenIntentPermission

import java.util.Comparator
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlin.math.abs

object NotifyManager {
    /**
     * Used between 07:00 and 22:00 of TimeZoneProvider's day; the low channel is used outside that
     * window.
     */
    private const val PUSH_CHANNEL_ID_HIGH = "Bible_Channel_Id_Push"
    private const val PUSH_CHANNEL_ID_LOW = "bible_channel_id_push_low"

    /**
     * A single thread that only fires the periodic tick; the check itself runs on
     * Dispatchers.Default.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private var pendingCheck: ScheduledFuture<*>? = null
    private const val checkIntervalSeconds = 60L
    /**
     * Holds each message kind at most once, by equals. Its order is rewritten by every check's
     * sort.
     */
    private val pushQueue = mutableListOf<BaseMessage>()

    // Serializes concurrent notification checks
    private val checkMutex = Mutex()

    fun createChannels(context: Context) {
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = getNotificationManager(context)
        nm.createNotificationChannel(buildChannel(true))
        nm.createNotificationChannel(buildChannel(false))
    }

    /**
     * Both channels turn off lights and vibration and differ only in id and importance.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun buildChannel(high: Boolean): NotificationChannel {
        val id = if (high) PUSH_CHANNEL_ID_HIGH else PUSH_CHANNEL_ID_LOW
        val importance = if (high) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_LOW
        return NotificationChannel(id, "BiblePush", importance).apply {
            enableLights(false)
            enableVibration(false)
        }
    }

    /**
     * Duplicates are dropped through contains, so this relies on BaseMessage equality.
     */
    fun addPush(message: BaseMessage) {
        if (!pushQueue.contains(message)) {
            pushQueue.add(message)
        }
    }

    fun start() {
        val context = Utils.getApp()
        createChannels(context)
        // Drops anything added before, so the queue holds just these eight kinds.
        pushQueue.clear()
        addPush(DailyMessage())
        addPush(MorningMessage())
        addPush(MorningWishMessage())
        addPush(NightMessage())
        addPush(NightWishMessage())
        addPush(PlanMessage())
        addPush(QuizMessage())
        addPush(BibleWordMessage())
        // Cancels a previous schedule so that repeated start calls keep one periodic task: the
        // first tick comes after 10 s, then one every 60 s.
        pendingCheck?.cancel(true)
        if (pendingCheck == null || pendingCheck?.isCancelled == true) {
            pendingCheck = executor.scheduleAtFixedRate(
                { runScheduledCheck() },
                10,
                checkIntervalSeconds,
                TimeUnit.SECONDS
            )
        }
        // Screen-unlock broadcasts go to ScreenStatusReceiver, and a new receiver is registered on
        // each call.
        context.registerReceiver(ScreenStatusReceiver(), IntentFilter(Intent.ACTION_USER_PRESENT))
    }

    /**
     * Runs the same check as the timer but passes force as true.
     */
    fun checkNow() {
        checkNotificationInScope(true)
    }

    fun cancelNotification(context: Context, id: Int) {
        getNotificationManager(context).cancel(id)
    }

    /**
     * Every call launches its own coroutine. The mutex runs them one at a time, so two checks
     * cannot both read the same last push time and both post.
     */
    fun checkNotificationInScope(force: Boolean) {
        GlobalScope.launch(Dispatchers.Default) { checkMutex.withLock { checkNotification(force) } }
    }

    private suspend fun checkNotification(forcePush: Boolean) {
        Log.d("checkNotification", "check: ")
        // No push is shown while the app is in the foreground.
        if (AppAnalytics.getInstance().isForeground()) {
            Log.d("checkNotification", "is Foreground: ")
            return
        }

        val timeOfDay = TimeZoneProvider.millisOfDay()
        val now = System.currentTimeMillis()
        val lastPushTime = PushSettings.getLastPushTime()

        // abs blocks in both directions. A saved time 3 minutes in the future (for example after a
        // clock change) also skips this check.
        if (abs(lastPushTime - now) < TimeUnit.MINUTES.toMillis(5)) {
            return
        }

        val powerManager = Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager
        // sortOrder is refreshed from getPriority before sorting, so priorities that change over
        // time are taken into account.
        for (item in pushQueue) {
            item.sortOrder = item.getPriority()
        }
        if (pushQueue.size > 1) {
            // Sorts ascending, so the lowest sortOrder is tried first.
            pushQueue.sortWith(object : Comparator<BaseMessage> {
                override fun compare(message: BaseMessage, message2: BaseMessage): Int {
                    return compareValues(message.sortOrder, message2.sortOrder)
                }
            })
        }

        // With the screen off, only keep-alive messages qualify. The first message that also
        // passes isReadyToShow wins, and if none does the check ends.
        val message = pushQueue.firstOrNull {
            (powerManager.isInteractive || it.isKeepAlive()) &&
                    it.isReadyToShow(now, timeOfDay, lastPushTime)
        } ?: return

        // markShown gets the current time and a callback that shows the message with whatever
        // param it is given.
        message.markShown(now) {
            Log.d("checkNotification", "show push : ${message.pushType.name}")
            showPush(message, it)
        }
    }

    private fun runScheduledCheck() { checkNotificationInScope(false) }

    /**
     * The last push time is saved as soon as the show is launched, before the notification is
     * actually posted, so a check within the next 5 minutes is skipped.
     */
    private fun showPush(message: BaseMessage, param: Any?) {
        val context = Utils.getApp().baseContext
        recordDayShow(message.pushType)
        launchShow(context, message, param)
        PushSettings.saveLastPushTime(System.currentTimeMillis())
    }

    /**
     * The data and views are built on IO. Then, on Main, any notification activity slides out and
     * any notification with the same id is cancelled. After a 500 ms pause the new notification is
     * posted with that id.
     */
    fun launchShow(context: Context, message: BaseMessage, param: Any?) {
        MainScope().launch {
            val nm = getNotificationManager(context)
            launch(Dispatchers.IO) {
                val data = message.createMsgData(param)
                val view = message.createView(data)

                withContext(Dispatchers.Main) {
                    NotificationShowActivity.slideOutActive()
                    // Cancelling first makes a message with a reused uniqueId appear again rather
                    // than silently replace the old one.
                    nm.cancel(data.uniqueId)
                }
                delay(500)
                val notification = buildNotification(context, message, data, view)
                nm.notify(data.uniqueId, notification)
                recordPushNotificationShow(message.pushType)
            }
        }
    }

    private fun recordPushNotificationShow(pushType: PushType) {
        Analytics.logEvent("push_notifit", Analytics.pushTypeParams(pushType))
    }

    fun recordDayShow(pushType: PushType) {
        Analytics.logEvent("push_day_show", Analytics.pushTypeParams(pushType))
        Analytics.flush()
    }

    private fun buildNotification(context: Context, message: BaseMessage, msgData: MessageData, style: NotificationStyle): Notification {
        val contentView = style.createNormalView()
        val bigContentView = style.createExpandedView()
        val normal12View = style.createNormal12View()
        val expanded12View = style.createExpanded12View()

        // A full-screen intent is attached only when the message asks for one and the permission
        // is granted. Request code 13001 is fixed, so FLAG_UPDATE_CURRENT replaces the extras of
        // the previous full-screen intent.
        val pendingIntent =
            if (message.isFullScreen() && FullScreenIntentPermission.isGranted()) {
                PendingIntent.getActivity(
                    context, 13001,
                    NotificationShowActivity.createIntent(context, message, msgData),
                    immutableFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                )
            } else null

        val channel: String
        val priority: Int
        val now = TimeZoneProvider.millisOfDay()
        // Hour boundaries are in DelayUtil hour units. For example, 06:30 is below 7 h and goes
        // low, 22:15 is at or above 22 h and goes low, and 12:00 goes high.
        val dayStart = 7 * DelayUtil.getHourMillis()
        val nightStart = 22 * DelayUtil.getHourMillis()
        val dayEnd = 24 * DelayUtil.getHourMillis()
        when {
            now in 0..<dayStart || now in nightStart..<dayEnd -> {
                Log.d("checkNotification", "createNotificationWithHeadUp: priority low")
                channel = PUSH_CHANNEL_ID_LOW
                priority = NotificationCompat.PRIORITY_LOW
            }

            else -> {
                Log.d("checkNotification", "createNotificationWithHeadUp: priority max")
                channel = PUSH_CHANNEL_ID_HIGH
                priority = NotificationCompat.PRIORITY_MAX
            }
        }

        val nb = NotificationCompat.Builder(context, channel)
            .setPriority(priority)
            .setSmallIcon(R.mipmap.ic_notice)
            .setAutoCancel(true)
            .setTicker("push_" + System.currentTimeMillis())
            .setContentTitle(msgData.title)
            .setFullScreenIntent(pendingIntent, true)
            .setContentIntent(buildPendingIntent(context, message, msgData))

        // On API 31 and above, the "12" views are used for heads-up, collapsed and expanded
        // content, but only when a normal "12" view exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && normal12View != null) {
            nb.setCustomHeadsUpContentView(normal12View)
            nb.setCustomContentView(normal12View)
            nb.setCustomBigContentView(expanded12View)
        } else {
            nb.setCustomContentView(contentView)
            nb.setCustomBigContentView(bigContentView)
        }

        return nb.build()
    }

    /**
     * When requestCode is null it defaults to the message's uniqueId, so intents for different ids
     * do not overwrite each other's extras under FLAG_UPDATE_CURRENT.
     */
    fun buildPendingIntent(context: Context, message: BaseMessage, msgData: MessageData, intent: Intent? = null, requestCode: Int? = null): PendingIntent {
        return PendingIntent.getActivity(
            context,
            requestCode ?: msgData.uniqueId,
            intent ?: buildContentIntent(context, message, msgData),
            immutableFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }

    /**
     * Opens MainActivity carrying the push type, target page, id and extra bundle, with host type
     * SYS_COMMON.
     */
    fun buildContentIntent(context: Context, message: BaseMessage, msgData: MessageData): Intent {
        val uniqueId = msgData.uniqueId
        return Intent(context, MainActivity::class.java).apply {
            putExtra("push_other_params", msgData.bundle)
            putExtra("push_host_type", PushHostType.SYS_COMMON)
            putExtra("push_nav_from", message.pushType)
            putExtra("push_nav_to", message.pageType)
            putExtra("push_id", uniqueId)
        }
    }

    /**
     * FLAG_IMMUTABLE is added on API 23 and above; older versions get the flags unchanged.
     */
    fun immutableFlags(flags: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE
        else flags
    }

    private fun getNotificationManager(context: Context): NotificationManagerCompat {
        return NotificationManagerCompat.from(context)
    }
}
