package ad.report2

import ad.config.AdConfigManager
import ads.sdk.AdConfigProvider
import android.text.TextUtils
import event.AdEvent
import nb.l_2
import nb.o_2
import strategy.AdExtraInfo

abstract class AdReport {
    abstract val event: AdEvent?
    open var strategyId: Long = -1L
    var country: String? = ""
    open var strategyVersion: Long = -1L
    var requestId: String? = ""
    var isLocal: Int = -1

    open var timestamp: Long = System.currentTimeMillis()

    var mcc: Int = 0
    var mnc: Int = 0

    open fun putField(jsonObject: o_2, key: String?, value: Any?) {
        // 按值的类型写入，null 与空字符串不写入
        value ?: return
        when (value) {
            is String -> {
                if (TextUtils.isEmpty(value)) return
                jsonObject.n(key, value)
            }
            is Number -> jsonObject.m(key, value)
            is Boolean -> jsonObject.k(key, value)
            is Char -> {
                if (TextUtils.isEmpty(value.toString())) return
                jsonObject.l(key, value)
            }
            is l_2 -> jsonObject.j(key, value)
            else -> jsonObject.n(key, value.toString())
        }
    }

    open fun buildBaseJson(): o_2 {
        val eventParams = o_2()
        eventParams.n("event", event?.eventName)
        eventParams.m("timestamp", this.timestamp)
        eventParams.n("ad_app_id", AdConfigProvider.instance.primaryConfig?.appId)
        AdConfigManager.getInstance().currentConfig?.let {
            eventParams.m("pool_test", it.poolTest)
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

    fun setFromStrategy(info: AdExtraInfo?) {
        info ?: return
        country = info.country
        strategyId = info.strategyId
        strategyVersion = info.strategyVersion
        requestId = info.requestId
        isLocal = info.isLocal
    }

    abstract fun toJson(): o_2
}
