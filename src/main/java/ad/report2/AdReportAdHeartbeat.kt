package ad.report2

import params.EventParams
import events.AdEvent

data class AdReportAdHeartbeat(
    override val event: AdEvent = AdEvent.HEARTBEAT
) : AdReport() {
    override fun toJson(): EventParams {
        return buildBaseJson().apply {
        }
    }
}
