/*
 * Interact-launch report that serializes to the bare base JSON and adds no fields of its own.
 */
package ad.report2

import com.google.gson.JsonObject
import events.AdEvent

data class AdReportAdInteractLaunch(
    override val event: AdEvent = AdEvent.INTERACT_LAUNCH
) : AdReport() {
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
        }
    }
}
