/*
 * A request-limit report gives the ad's id, instance, placement, platform and type. The limit type
 * is a string and the status an int, both written over the base JSON.
 */
package ad.report2

import com.google.gson.JsonObject
import events.AdEvent

data class AdReportAdRequestLimit(
    override val event: AdEvent = AdEvent.AD_REQUEST_LIMIT,
    var adId: String? = null,
    var instanceId: Long = 0,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adType: Int = 0,
    var requestLimitType: String? = null,
    var limitStatus: Int = 0,
) : AdReport() {
    /**
     * Unlike the error and upgrade reports, this one writes no uuid.
     */
    override fun toJson(): JsonObject {
        return buildBaseJson().apply {
            putField("ad_id", adId)
            putField("instance_id", instanceId)
            putField("ad_placement_id", adPlacementId)
            putField("ad_platform", adPlatform)
            putField("ad_type", adType)
            putField("request_limit_type", requestLimitType)
            putField("limit_status", limitStatus)
        }
    }
}
