package ad.report2

import params.EventParams
import events.AdEvent

data class AdReportAdRegister(
    override val event: AdEvent = AdEvent.REGISTER,
    var registerType: Int = -1,
) : AdReport() {
    override fun toJson(): EventParams {
        return buildBaseJson().apply {
            putField("register_type", registerType)
        }
    }
}
