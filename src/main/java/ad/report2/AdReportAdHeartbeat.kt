/*
 * Heartbeat report whose JSON is only what buildBaseJson produces, with no added fields.
 */
package ad.report2

import com.google.gson.JsonObject
import events.AdEvent

data class AdReportAdHeartbeat(
    override val event: AdEvent = AdEvent.HEARTBEAT
) : AdReport() {
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
        }
    }
}
