/*
 * Base for ad analytics reports that each turn into a Gson JsonObject. A subclass implements
 * toJson by starting from buildBaseJson, which writes the shared event, timestamp, config and
 * strategy fields. It then adds its own fields through putField, which drops nulls and empty
 * strings. setExtraInfo fills the shared strategy fields and must run before toJson for them to
 * appear.
 */
package ad.report2

import ad.config.AdConfigManager
import ads.sdk.AdConfigProvider
import android.text.TextUtils
import events.AdEvent
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import extra.AdExtraInfo

abstract class AdReport {
    abstract val event: AdEvent?
    open var strategyId: Long = -1L
    var country: String? = ""
    open var strategyVersion: Long = -1L
    var requestId: String? = ""
    var isLocal: Int = -1

    /**
     * Captured when the report object is created, not when toJson runs, unless a caller assigns it
     * later.
     */
    open var timestamp: Long = System.currentTimeMillis()

    var mcc: Int = 0
    var mnc: Int = 0

    open fun putField(jsonObject: JsonObject, key: String?, value: Any?) {
        // 按值的类型写入，null 与空字符串不写入
        value ?: return
        // Example: a UUID falls to the else branch and is written as its toString form, while a
        // JsonArray goes in as a nested element even when it is empty.
        when (value) {
            is String -> {
                if (TextUtils.isEmpty(value)) return
                jsonObject.addProperty(key, value)
            }
            is Number -> jsonObject.addProperty(key, value)
            is Boolean -> jsonObject.addProperty(key, value)
            is Char -> {
                if (TextUtils.isEmpty(value.toString())) return
                jsonObject.addProperty(key, value)
            }
            is JsonElement -> jsonObject.add(key, value)
            else -> jsonObject.addProperty(key, value.toString())
        }
    }

    /** putField on the JSON being built, as the reports call it inside buildBaseJson().apply { }. */
    @JvmName("putFieldOn")
    fun JsonObject.putField(key: String?, value: Any?) = putField(this, key, value)

    open fun buildBaseJson(): JsonObject {
        val eventParams = JsonObject()
        eventParams.addProperty("event", event?.eventName)
        eventParams.addProperty("timestamp", this.timestamp)
        eventParams.addProperty("ad_app_id", AdConfigProvider.instance.primaryConfig?.appId)
        // pool_test is present only when the config manager has a current config. The other base
        // keys are written every time, either directly or through putField.
        AdConfigManager.getInstance().currentConfig?.let {
            eventParams.addProperty("pool_test", it.poolTest)
        }
        putField(eventParams, "country", country)
        putField(eventParams, "strategy_id", strategyId)
        putField(eventParams, "strategy_version", strategyVersion)
        putField(eventParams, "request_id", requestId)
        putField(eventParams, "is_local", isLocal)
        putField(eventParams, "mcc", mcc)
        putField(eventParams, "mnc", mnc)
        return eventParams
    }

    /**
     * A null info leaves every field unchanged. requestMode is stored in isLocal and so is
     * reported under is_local.
     */
    fun setExtraInfo(info: AdExtraInfo?) {
        info ?: return
        country = info.country
        strategyId = info.strategyId
        strategyVersion = info.strategyVersion
        requestId = info.requestId
        isLocal = info.requestMode
    }

    abstract fun toJson(): JsonObject
}
