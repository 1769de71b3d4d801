/*
 * Reports an ad platform's initialization as base JSON plus ad_platform and initialize_status,
 * both written as 0 unless set.
 */
package ad.report2

import com.google.gson.JsonObject
import events.AdEvent

data class AdReportAdInit(
    override val event: AdEvent = AdEvent.AD_INITIALIZE,
    var adPlatform: Int = 0,
    var initializeStatus: Int = 0,
) : AdReport() {
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("ad_platform", adPlatform)
            putField("initialize_status", initializeStatus)
        }
    }
}
