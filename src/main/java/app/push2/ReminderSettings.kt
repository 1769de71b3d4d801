/*
 * Keeps reminder switches and trigger times in memory, each field loaded once from PrefStore when
 * the object is first used. Each setter changes its field and then writes the same value under its
 * key, so memory and storage stay aligned.
 */
package app.push2

import com.blankj.utilcode.util.Utils
import storage.PrefStore

object ReminderSettings {

    private const val KEY_MORNING_SWITCH = "KEY_MORNING_SWITCH"
    private const val KEY_NIGHT_SWITCH = "KEY_NIGHT_SWITCH"
    private const val KEY_PLAN_SWITCH = "KEY_PLAN_SWITCH"
    private const val KEY_PLAN_TRIGGER_TIME = "KEY_PLAN_TRIGGER_TIME"
    private const val KEY_IS_CUR_PUSH_DAILY = "KEY_IS_CUR_PUSH_DAILY"
    private const val KEY_MORNING_WISH_TRIGGER_TIME = "KEY_MORNING_WISH_TRIGGER_TIME"

    /**
     * Defaults when a key was never stored: morning and night reminders on, plan off, times 0.
     */
    private var morningSwitch = getStore().getBoolean(KEY_MORNING_SWITCH, true)
    private var nightSwitch = getStore().getBoolean(KEY_NIGHT_SWITCH, true)
    private var planSwitch = getStore().getBoolean(KEY_PLAN_SWITCH, false)
    private var planTriggerTime: Long = getStore().getLong(KEY_PLAN_TRIGGER_TIME, 0)
    private var dailyPushEnabled = getStore().getBoolean(KEY_IS_CUR_PUSH_DAILY, true)
    private var morningWishTriggerTime: Long = getStore().getLong(KEY_MORNING_WISH_TRIGGER_TIME, 0)

    fun setMorningSwitch(enable: Boolean) {
        morningSwitch = enable
        getStore().putBoolean(KEY_MORNING_SWITCH, enable)
    }

    fun setNightSwitch(enable: Boolean) {
        nightSwitch = enable
        getStore().putBoolean(KEY_NIGHT_SWITCH, enable)
    }

    // Setter for planSwitch
    fun setPlanSwitch(enable: Boolean) {
        planSwitch = enable
        getStore().putBoolean(KEY_PLAN_SWITCH, enable)
    }

    // Setter for planTriggerTime
    fun setPlanTriggerTime(time: Long) {
        planTriggerTime = time
        getStore().putLong(KEY_PLAN_TRIGGER_TIME, time)
    }

    /**
     * The field initializers call this, so Utils.getApp() must already return the application
     * before the object is first touched.
     */
    private fun getStore(): PrefStore {
        return PrefStore.getInstance(Utils.getApp())
    }
}
