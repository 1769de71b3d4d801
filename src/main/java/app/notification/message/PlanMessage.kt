/*
 * Builds the study-plan notification and decides when it is due, choosing between two modes based
 * on whether the Flutter side reports a plan as active. isReadyToShow must run before markShown,
 * because it sets planOn and fills pendingKeys. With a plan active, it collects the keys that are
 * unread today and were not pushed today, and markShown marks and timestamps each of them. With no
 * plan active, both methods fall back to the base hour-window and daily logic.
 */
package app.notification.message

import android.content.Context
import android.os.PowerManager
import app.push.FlutterEngineHolder
import app.push.PushSettings
import app.push.wrap
import com.blankj.utilcode.util.Utils
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import notification.ButtonNotification
import storage.PrefStore
import z2.Checks

class PlanMessage :
    BaseMessage(Category.IMPOTENT, PageType.PLAN, PushType.PLAN) {
    /**
     * Set on each isReadyToShow call, and read by markShown to pick per-key marking or the base
     * behaviour.
     */
    private var planOn: Boolean = false
    /**
     * Keys picked by isReadyToShow and drained by markShown, so each is marked at most once per
     * check.
     */
    private val pendingKeys = mutableListOf<String>()

    override fun markShown(systemTime: Long, mark: (Any?) -> Unit) {
        if (planOn) {
            val iterator = pendingKeys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                mark(key)
                saveLastPushTime(key, systemTime)
                // Removing through the iterator empties the list as it goes without a
                // concurrent-modification error.
                iterator.remove()
            }
        } else super.markShown(systemTime, mark)
    }

    fun getLastPushTime(key: String): Long {
        val spKey = "KEY_LAST_PUSH_TIME_" + pushType.name + "_" + key
        // Returns 0 when this key has never been saved.
        return PrefStore.getInstance(Utils.getApp()).getLong(spKey, 0)
    }

    fun saveLastPushTime( key: String, time: Long): Long {
        val spKey = "KEY_LAST_PUSH_TIME_" + pushType.name + "_" + key
        PrefStore.getInstance(Utils.getApp()).putLong(spKey, time)
        return time
    }

    override suspend fun createMsgData(args: Any?): MessageData {
        val push = PushSettings.planPush
        val link = args as? String ?: ""
        val id = try {
            // Takes the number after "studyPlan", so "studyPlan12" gives 12; without that marker
            // the whole link is parsed, fails, and the id falls back to 0.
            link.substringAfter("studyPlan").toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        return MessageData(
            message = this,
            title = getString(push.titleRes),
            content = getString(push.contentIds.random()),
            appIconPath = push.notificationIconPath,
            imgPath = loadImagePath(),
            bundle = createBundle().apply {
                putString("KEY_BTN", getString(push.btnTextRes))
                putString("KEY_PLAN_ID", link)
            },
            notifyId = id,
        )
    }

    override suspend fun getPriority(): Int {
        // Returns -1 while a plan is on and 3 otherwise, treating a failed query as no plan.
        return if (FlutterEngineHolder.flutterMain.wrap(false) { isPlanOn(it) }) -1 else 3
    }

    override fun isEnabled(): Boolean {
        val pm = Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isInteractive
    }

    override suspend fun isReadyToShow(
        now: Long,
        timeOfDay: Long,
        lastPushTime: Long
    ): Boolean {
        // Clears keys from an earlier check so only this check's results reach markShown.
        pendingKeys.clear()
        planOn = FlutterEngineHolder.flutterMain.wrap(false) { isPlanOn(it) }
        return if (!planOn)
            // Thanks to short-circuiting, the show time is recorded only when the hour is between
            // 10 and 13 and the message is due today.
            isInHourRange(timeOfDay, 10, 13) && isDueToday().apply { if (this) recordShowTime() }
        else {
            val readToday = FlutterEngineHolder.flutterMain.wrap(mapOf<String, Boolean>()) { isTodayMarkAsRead(it) }
            val unread = mutableMapOf<String, Boolean>()
            readToday.forEach {
                // Keeps only keys not yet read today whose last push was not today.
                if (!it.value && !Checks.isToday(getLastPushTime(it.key)))
                    unread[it.key] = it.value
            }
            pendingKeys.addAll(unread.map { it.key })
            unread.isNotEmpty()
        }
    }

    override fun createView(data: MessageData): ButtonNotification {
        return ButtonNotification(this, data)
    }

    override fun bypassesLimit(): Boolean {
        return true
    }
}
