package ad.report2

import params.EventParams
import events.AdEvent

data class AdReportAdInteractLaunch(
    override val event: AdEvent = AdEvent.INTERACT_LAUNCH
) : AdReport() {
    override fun toJson(): EventParams {
        return buildBaseJson().apply {
        }
    }
}
