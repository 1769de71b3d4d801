/*
 * An exception report gives the placement, type, instance, platform and uuid, then the error code,
 * message, stack text and position. Each is written under a snake_case key on top of the base
 * JSON.
 */
package ad.report2

import java.util.UUID
import com.google.gson.JsonObject
import events.AdEvent

data class AdReportAdException(
    override val event: AdEvent = AdEvent.AD_EXCEPTION,
    var placementId: String? = null,
    var adType: Int = 0,
    var instanceId: Long = 0,
    var adPlatform: Int = 0,
    var uuid: UUID? = null,
    var errorCode: Int = 0,
    var errorMsg: String? = null,
    var stack: String? = null,
    var errorPosition: String? = null,
) : AdReport() {
    /**
     * Fields left unset reach putField as their defaults, null or 0.
     */
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("ad_placement_id", placementId)
            putField("ad_type", adType)
            putField("instance_id", instanceId)
            putField("ad_platform", adPlatform)
            putField("uuid", uuid)
            putField("error_code", errorCode)
            putField("error_msg", errorMsg)
            putField("stack", stack)
            putField("error_position", errorPosition)
        }
    }
}
