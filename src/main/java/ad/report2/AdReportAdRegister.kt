/*
 * Registration report whose only own field, register_type, defaults to -1 rather than 0 when not
 * set.
 */
package ad.report2

import com.google.gson.JsonObject
import events.AdEvent

data class AdReportAdRegister(
    override val event: AdEvent = AdEvent.REGISTER,
    var registerType: Int = -1,
) : AdReport() {
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("register_type", registerType)
        }
    }
}
