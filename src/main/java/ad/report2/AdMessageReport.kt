/*
 * This report carries one free-text message under the "message" key, beside the base fields.
 */
package ad.report2

import com.google.gson.JsonObject
import events.AdEvent

data class AdMessageReport(
    override val event: AdEvent = AdEvent.AD_MESSAGE,
    var message: String? = null,
) : AdReport() {
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("message", message)
        }
    }
}
