/*
 * Every call ends in logEvent, which turns a Bundle into a JsonObject of strings and hands it to
 * AppAnalytics. A single value goes under the key "value", and a push type goes in as its enum
 * name in lower case.
 */
package common

import android.os.Bundle
import app.analysis.AppAnalytics
import app.event.EventController
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject
import kjv.bible.daily.pigeon.PigeonNotification.PushType

/** The app's event calls (push, resident notification, permission screens), sent through AppAnalytics. */
object Analytics {
    val instance: Analytics get() = this

    fun logEvent(name: String, params: Bundle? = null) {
        // A null Bundle sends null params, not an empty object.
        AppAnalytics.getInstance().trackEvent(name, params?.let { toParams(it) })
    }

    fun logEventWithValue(name: String, value: String) = logEvent(name, valueParams(value))

    fun track(name: String) = logEvent(name)

    fun trackEvent(name: String, value: String) = logEventWithValue(name, value)

    fun trackEvent(name: String, params: Bundle?) = logEvent(name, params)

    fun pushTypeName(type: PushType): String = type.name.lowercase()

    fun pushTypeParams(type: PushType): Bundle = valueParams(pushTypeName(type))

    fun paramsOf(type: PushType): Bundle = pushTypeParams(type)

    /** Uploads the events cached so far. */
    fun flush() {
        EventController.getInstance().scheduleUpload(Utils.getApp(), 0, -2)
    }

    private fun valueParams(value: String) = Bundle().apply { putString("value", value) }

    private fun toParams(bundle: Bundle) = JsonObject().apply {
        // Each value is stored by its toString, so an int 3 becomes "3", and a null value becomes
        // a JSON null.
        for (key in bundle.keySet()) addProperty(key, bundle.get(key)?.toString())
    }
}
